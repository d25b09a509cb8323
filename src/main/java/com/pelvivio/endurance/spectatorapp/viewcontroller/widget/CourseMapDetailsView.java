/*
 * Shows a course-map hotspot: a thumbnail, an HTML description in a WebView, a link button and a
 * directions button. onFinishInflate looks up the child views and wires the buttons, so
 * showDetails only works once inflation has finished. showDetails stores the hotspot in
 * mHotspotDetails, which the show methods and the directions button then read.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.model.event.LocationManager;
import com.pelvivio.endurance.spectatorapp.model.map.HotspotDetails;
import com.pelvivio.endurance.spectatorapp.utils.ImageUtils;

import java.util.Locale;

public class CourseMapDetailsView extends RelativeLayout {
  private final static String TEXT_HTML = "text/html";
  private final static String UTF_8 = "UTF-8";
  private final static String DETAIL_TITLE_TEMPLATE =
      "<div style='font-weight: bold; font-size: larger; margin-bottom: %dpx;'>%s</div>";
  private final static String DETAIL_DESCRIPTION_TEMPLATE =
      "<div style='padding: %dpx; margin-left: %dpx'>%s</div>";
  private final static String MY_LOCATION = "My Location";

  private final static String REDIRECTION_TEMPLATE =
      "http://maps.google.com/maps?f=d&saddr=%f,%f(%s)&daddr=%f,%f(%s)";

  private WebView mDetailsDescription;
  private ImageView mDetailsThumbnail;
  private View mDetailsButtonContainer;
  private Button mDetailsDirection;
  private Button mDetailsUrl;

  /**
   * Null until showDetails runs, and read again on every directions click, so it always refers to
   * the hotspot shown last.
   */
  private HotspotDetails mHotspotDetails;

  public CourseMapDetailsView(Context context) {
    super(context);
  }

  public CourseMapDetailsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CourseMapDetailsView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CourseMapDetailsView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    initUI();
  }

  private void initUI() {
    mDetailsDescription = (WebView) findViewById(R.id.details_description);
    // Taps on the description that are not drags are forwarded as clicks on this view
    mDetailsDescription.setOnTouchListener(new DetailsOnClickListener());
    mDetailsDescription.setWebViewClient(new EventWebViewClient(getContext()));

    mDetailsThumbnail = (ImageView) findViewById(R.id.details_thumbnail);
    mDetailsButtonContainer = findViewById(R.id.details_button_container);

    final int themeColor = ConfigurationManager.getThemeColor();
    int fontColor = ConfigurationManager.getFontColor();

    mDetailsDirection = (Button) findViewById(R.id.details_direction);
    mDetailsDirection.setTextColor(fontColor);
    mDetailsDirection.setBackgroundColor(themeColor);
    mDetailsDirection.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        directionsFromUrl(view);
      }
    });

    mDetailsUrl = (Button) findViewById(R.id.details_url);
    mDetailsUrl.setBackgroundColor(themeColor);
    mDetailsUrl.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        accessToUrl(view);
      }
    });
  }

  public void accessToUrl(View view) {
    String uri = "http://" + ((Button) view).getText().toString().trim();
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

    getContext().startActivity(intent);
  }

  /**
   * Opens directions from the device's last known location to the hotspot. It returns without
   * doing anything when no hotspot is shown, no location is known or the hotspot has no position.
   */
  public void directionsFromUrl(View view) {
    if (mHotspotDetails == null) {
      return;
    }

    Location myLocation = LocationManager.getLastKnownLocation();

    if (myLocation == null) {
      return;
    }

    Location loc = mHotspotDetails.getPosition();

    if (loc == null) {
      return;
    }

    // Locale.US keeps a dot as the decimal separator, so a latitude prints as 47.500000 rather
    // than 47,500000 under a comma locale.
    String uri =
        String.format(Locale.US, REDIRECTION_TEMPLATE, myLocation.getLatitude(), myLocation.getLongitude(),
            MY_LOCATION, loc.getLatitude(), loc.getLongitude(), mHotspotDetails.getName());

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

    getContext().startActivity(intent);
  }

  /**
   * Stores the hotspot, then refreshes thumbnail, description and link; with null every step
   * returns early and the views keep what they showed before.
   */
  public void showDetails(HotspotDetails details) {
    mHotspotDetails = details;

    showThumbnail();
    showDescription();
    showUrl();
  }

  private void showThumbnail() {
    if (mHotspotDetails == null) {
      return;
    }

    String thumbnail = mHotspotDetails.getThumbnail();

    // An empty thumbnail hides the image and clears its drawable so the previous hotspot's picture
    // does not linger; otherwise inline base64 data is decoded here and anything else is handed to
    // FileManager as a URL.
    if (!TextUtils.isEmpty(thumbnail)) {
      mDetailsThumbnail.setVisibility(View.VISIBLE);

      if (ImageUtils.isBase64Image(thumbnail)) {
        mDetailsThumbnail.setImageBitmap(ImageUtils.convertBase64Image(thumbnail));
      } else {
        FileManager.loadUrl(thumbnail).into(mDetailsThumbnail);
      }
    } else {
      mDetailsThumbnail.setVisibility(View.GONE);
      mDetailsThumbnail.setImageDrawable(null);
    }
  }

  private void showDescription() {
    if (mHotspotDetails == null) {
      return;
    }

    // With a padding of 8 px the title gets a 16 px bottom margin, and the wrapper gets 8 px of
    // padding plus an 8 px left margin.
    int padding = getResources().getDimensionPixelSize(R.dimen.course_map_details_padding);

    // Only the name is HTML-escaped; the description is appended as raw markup after the title.
    String title = String.format(DETAIL_TITLE_TEMPLATE, padding * 2,
        TextUtils.htmlEncode(String.valueOf(mHotspotDetails.getName())));
    String desc =
        String.format(DETAIL_DESCRIPTION_TEMPLATE, padding, padding, title + mHotspotDetails.getDescription());

    mDetailsDescription.loadDataWithBaseURL(null, desc, TEXT_HTML, UTF_8, null);
  }

  private void showUrl() {
    if (mHotspotDetails == null) {
      return;
    }

    mDetailsUrl.setText(mHotspotDetails.getUrl());
  }

  /**
   * Tells a tap from a drag: a press records its start point, a move beyond the threshold on
   * either axis marks a drag, and a release without one calls performClick on the enclosing view.
   * Returning false lets the WebView still scroll and handle the event.
   */
  private class DetailsOnClickListener implements OnTouchListener {
    private final int MINI_MOVE_DISTANCE = 20;
    private float mMoveThresholdDp;

    private float mDownPosX, mDownPosY;
    private boolean mMoveOccured;

    public DetailsOnClickListener() {
      final float scale = getResources().getDisplayMetrics().density;
      // The minimum of 20 is scaled by screen density into pixels, the unit of MotionEvent
      // coordinates, e.g. 20 × 2.0 = 40 px.
      mMoveThresholdDp = (float) (MINI_MOVE_DISTANCE) * scale;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          mMoveOccured = false;
          mDownPosX = event.getX();
          mDownPosY = event.getY();
          break;

        case MotionEvent.ACTION_MOVE:
          if (Math.abs(event.getX() - mDownPosX) > mMoveThresholdDp
              || Math.abs(event.getY() - mDownPosY) > mMoveThresholdDp) {
            mMoveOccured = true;
          }
          break;

        case MotionEvent.ACTION_UP:
          if (!mMoveOccured) {
            performClick();
          }
          break;
      }

      return false;
    }
  }
}
