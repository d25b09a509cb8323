/*
 * Joins the waivers from the launching intent into one text, each as its title, a blank line and
 * its content, with a blank line between waivers. It then finishes with the result code of the
 * button pressed, so the caller learns from its activity result whether to go on or stop.
 */
package com.pelvivio.passport.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvivio.passport.R;
import com.pelvivio.passport.data.Waiver;

import java.util.ArrayList;

/**
 * Shows the waivers of the passport configuration (extra "waiver_value") before an account is
 * created; agreeing finishes with RESULT_ACCEPTED (101), declining with RESULT_CANCELED.
 */
public class WaiverActivity extends Activity {

    public static final String EXTRA_WAIVERS = "waiver_value";
    public static final int RESULT_ACCEPTED = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiver_layout);

        ArrayList<Waiver> waivers = getIntent().getParcelableArrayListExtra(EXTRA_WAIVERS);
        StringBuilder text = new StringBuilder();
        // A missing extra leaves the text empty, yet both buttons still finish the activity.
        if (waivers != null) {
            for (Waiver waiver : waivers) {
                // The separator goes before every waiver except the first, so no gap trails the
                // last one.
                if (text.length() > 0) {
                    text.append("\n\n");
                }
                text.append(waiver.getTitle()).append("\n\n").append(waiver.getContent());
            }
        }
        ((TextView) findViewById(R.id.waiver_content)).setText(text);

        findViewById(R.id.waiver_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_ACCEPTED);
                finish();
            }
        });
        findViewById(R.id.waiver_decline_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
