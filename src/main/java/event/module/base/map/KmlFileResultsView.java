/*
 * Status panel for KML loading with two looks. In loading, a progress bar shows and retry is
 * hidden. In warning, the progress bar is hidden and a message shows with an optional retry
 * button. Every public call also makes the panel visible, so callers must hide it themselves.
 */
package event.module.base.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class KmlFileResultsView extends RelativeLayout {

    private TextView mTvMessage;
    private ProgressBar mProgress;
    private Button mRetry;

    private enum Style {
        loading,
        warning
    }

    public KmlFileResultsView(Context context) {
        this(context, null);
    }

    public KmlFileResultsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KmlFileResultsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_kml_results, this, true);
        mTvMessage = findViewById(R.id.tv_message);
        mProgress = findViewById(R.id.progress);
        mRetry = findViewById(R.id.retry);
        mRetry.setVisibility(View.GONE);
        // A newly inflated panel starts out visible in loading state.
        startLoading();
    }

    public void startLoading() {
        updateStyle(Style.loading);
        mTvMessage.setText(R.string.course_kml_download);
        setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessage(messageId, null);
    }

    public void setMessage(int messageId, OnClickListener listener) {
        updateStyle(Style.warning);
        mTvMessage.setText(messageId);
        setVisibility(View.VISIBLE);
        boolean hasListener = listener != null;
        // Without a listener the retry button is hidden; a listener from an earlier call stays
        // attached to it but cannot be clicked.
        mRetry.setVisibility(hasListener ? View.VISIBLE : View.GONE);
        if (hasListener) {
            mRetry.setOnClickListener(listener);
        }
    }

    private void updateStyle(Style style) {
        if (Style.loading == style) {
            mProgress.setVisibility(View.VISIBLE);
            // Hiding retry here keeps a panel that showed an error from offering retry while it
            // loads again.
            mRetry.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
        }
    }
}
