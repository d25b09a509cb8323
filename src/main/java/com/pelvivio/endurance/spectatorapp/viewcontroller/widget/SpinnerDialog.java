/*
 * Shows a dialog in the SpinnerProgress style whose spinner text takes the color given to setColor
 * or, if none was set before creation, the configured theme color.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;

public class SpinnerDialog extends Dialog {

    /**
     * Sentinel meaning no caller color; a caller passing exactly Integer.MIN_VALUE as a color gets
     * the theme color instead.
     */
    private static final int COLOR_NOT_DEFINED = Integer.MIN_VALUE;

    private TextView mSpinner;

    @SuppressWarnings("unused")
    private Context mContext;

    private int mColor;

    /**
     * Constructor
     *
     * @param context Context
     */
    public SpinnerDialog(Context context) {
        super(context, R.style.SpinnerProgress);
        mContext = context;
        mColor = COLOR_NOT_DEFINED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinner);
        mSpinner = (TextView)findViewById(R.id.spinner_progress);

        setColor(mColor == COLOR_NOT_DEFINED ? ConfigurationManager.getThemeColor() : mColor);
    }

    public void setColor(int color) {
        mColor = color;

        // Before onCreate the view is absent, so the color is only stored and applied when the
        // dialog is created.
        if (mSpinner != null) {
            mSpinner.setTextColor(color);
        }
    }
}
