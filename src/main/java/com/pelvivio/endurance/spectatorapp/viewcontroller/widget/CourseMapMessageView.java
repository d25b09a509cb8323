/*
 * Overlay that shows one of two states: loading, with a progress bar and the course download text,
 * or a warning message with an optional retry button. Every constructor inflates the layout into
 * this view and leaves it visible in the loading state.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;

public class CourseMapMessageView extends RelativeLayout {
  private TextView mTvMessage;
  private ProgressBar mProgress;
  private Button mRetry;

  public CourseMapMessageView(Context context) {
    this(context, null);
  }

  public CourseMapMessageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CourseMapMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init(context);
  }

  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.widget_course_map_message, this, true);

    mTvMessage = (TextView) findViewById(R.id.tv_message);
    mProgress = (ProgressBar) findViewById(R.id.progress);
    mRetry = (Button) findViewById(R.id.retry);
    mRetry.setVisibility(View.GONE);
    mRetry.setBackgroundColor(ConfigurationManager.getThemeColor());

    startLoading();
  }

  public void startLoading() {
    updateStyle(Style.loading);
    mTvMessage.setText(R.string.course_kml_download);

    setVisibility(View.VISIBLE);
  }

  public void setMessage(int resId) {
    setMessage(resId, null);
  }

  /**
   * Switches to the warning style, which hides the progress bar. The retry button appears only
   * when a listener is given; passing null hides the button but leaves any earlier listener
   * attached to it.
   */
  public void setMessage(int resId, OnClickListener listener) {
    updateStyle(Style.warning);
    mTvMessage.setText(resId);

    setVisibility(View.VISIBLE);

    boolean hasAction = (listener != null);

    mRetry.setVisibility(hasAction ? View.VISIBLE : View.GONE);

    if (hasAction) {
      mRetry.setOnClickListener(listener);
    }

  }

  private enum Style {
    loading, warning
  }

  /**
   * Loading shows the progress bar and always hides retry; warning only hides the progress bar and
   * leaves the retry button to setMessage.
   */
  private void updateStyle(Style style) {
    if (Style.loading == style) {
      mProgress.setVisibility(View.VISIBLE);
      mRetry.setVisibility(View.GONE);
    } else {
      mProgress.setVisibility(View.GONE);
    }
  }
}
