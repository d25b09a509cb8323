/*
 * A details panel for one point that combines the point's name, distance and icon with a
 * HotspotDetails record. setPoi stores both objects and fills the views. The description is built
 * into an HTML page for a WebView, the thumbnail is loaded into an ImageView, and the icon is
 * drawn as in PoiBar. The directions button turns the last known location and the hotspot's
 * position into a directions URL for OnDirectionListener. A custom touch listener lets a tap on
 * the WebView act as a click on the panel while drags still reach the WebView.
 */
package com.pelvivio.endurance.spectatorapp.features.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.model.event.LocationManager;
import com.pelvivio.endurance.spectatorapp.model.map.HotspotDetails;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.utils.ImageUtils;
import com.pelvivio.endurance.spectatorapp.utils.ZoomTransform;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.EventWebViewClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Locale;

public class PoiDetailsView extends LinearLayout {

    private static final String TAG = "PoiDetailsView";

    private static final float MARK_ICON_SIZE = EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_icon_size);
    /**
     * Filled with padding, left margin and the HTML content in that order; the content is the
     * title block followed by the raw description.
     */
    private static final String DETAIL_DESCRIPTION_TEMPLATE = "<div style='padding: %dpx; margin-left: %dpx'>%s</div>";
    private static final String MY_LOCATION = "My Location";
    /**
     * Filled with start latitude, longitude, label, then destination latitude, longitude, label;
     * it is always formatted with Locale.US so decimals use a dot.
     */
    private static final String REDIRECTION_TEMPLATE = "http://maps.google.com/maps?f=d&saddr=%f,%f(%s)&daddr=%f,%f(%s)";
    private static final String UTF_8 = "UTF-8";
    private static final String TEXT_HTML = "text/html";
    /**
     * The margin below the title is filled with twice the detail padding.
     */
    private static final String DETAIL_TITLE_TEMPLATE = "<div style='font-weight: bold; font-size: larger; margin-bottom: %dpx;'>%s</div>";

    private TextView tvName;
    private TextView tvDistance;
    private WebView wvDescription;
    private ImageView ivPicture;

    private OnDirectionListener mOnDirectionListener;
    private ImageView ivIcon;
    private Poi mPoi;
    private HotspotDetails mHotspotDetails;
    // Strong reference to the icon target, which the image loader only holds weakly.
    private Target mIconTarget;

    public PoiDetailsView(Context context) {
        this(context, null);
    }

    public PoiDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PoiDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_poi_details, this, true);

        // The directions button calls directionsFromUrl, while the close button below only hides
        // the panel.
        findViewById(R.id.action_directions).setOnClickListener(this::directionsFromUrl);

        ImageView ivDirection = (ImageView) findViewById(R.id.action_direction_icon);
        ImageView ivBack = (ImageView) findViewById(R.id.action_close);

        ivBack.setOnClickListener(v -> setVisibility(GONE));

        ivDirection.setImageDrawable(IconUtils.buildMenuIcon(context, ActivityCloudIcons.ac_icon_directions, ContextCompat.getColor(context, R.color.white)));
        ivBack.setImageDrawable(IconUtils.buildMenuIcon(context, ActivityCloudIcons.ac_icon_ic_back_down, ContextCompat.getColor(context, R.color.white)));

        tvName = (TextView) findViewById(R.id.tv_name);
        tvDistance = (TextView) findViewById(R.id.tv_distance);

        wvDescription = (WebView) findViewById(R.id.wv_description);
        // The touch listener turns taps on the description into clicks on this panel; it returns
        // false, so the WebView still scrolls and handles links.
        wvDescription.setOnTouchListener(new DetailsOnClickListener());
        wvDescription.setWebViewClient(new EventWebViewClient(context));

        ivPicture = (ImageView) findViewById(R.id.iv_picture);

        ivIcon = (ImageView) findViewById(R.id.iv_icon);

    }

    /**
     * Associate OnDirectionListener to PoiDetailsView.
     *
     * @param onDirectionListener {@link OnDirectionListener}
     */
    public void setOnDirectionListener(OnDirectionListener onDirectionListener) {
        mOnDirectionListener = onDirectionListener;
    }

    public void setPoi(Poi poi, HotspotDetails hotspotDetails) {
        // poi must not be null because its name is read at once; a null hotspotDetails skips
        // description and thumbnail, and the earlier ones stay on screen.
        mPoi = poi;
        mHotspotDetails = hotspotDetails;

        tvName.setText(poi.getName());
        tvDistance.setText(poi.getDistanceLabel());

        showDescription();
        drawIcon();
        drawThumbnail();
    }

    private void directionsFromUrl(View v) {
        // Without a listener, point or details nothing happens, and the panel stays open.
        if (mOnDirectionListener == null || mPoi == null || mHotspotDetails == null) {
            return;
        }

        // The panel is hidden before the location checks, so it closes even when no URL is
        // produced because the last known location or the hotspot position is missing.
        setVisibility(GONE);

        Location currentLocation = LocationManager.getLastKnownLocation();
        if (currentLocation == null) {
            return;
        }

        // The destination comes from the hotspot details, not from the point's own Location.
        Location poiLocation = mHotspotDetails.getPosition();
        if (poiLocation == null) {
            return;
        }

        // %f prints six decimals, so latitude 48.8566 appears as 48.856600 in the URL.
        String url = String.format(Locale.US,
                REDIRECTION_TEMPLATE, currentLocation.getLatitude(), currentLocation.getLongitude(), MY_LOCATION,
                poiLocation.getLatitude(), poiLocation.getLongitude(), mHotspotDetails.getName());

        mOnDirectionListener.onActionDirection(url);
    }

    private void showDescription() {
        if (mHotspotDetails == null) {
            return;
        }

        // With a padding of 8 px, the title gets margin-bottom 16px and the wrapper gets padding
        // and margin-left of 8px.
        int padding = getResources().getDimensionPixelSize(R.dimen.course_map_details_padding);

        String detailTitle = String.format(Locale.US, DETAIL_TITLE_TEMPLATE, padding * 2, mHotspotDetails.getName());
        String detailDescription = String.format(Locale.US, DETAIL_DESCRIPTION_TEMPLATE, padding, padding, detailTitle + mHotspotDetails.getDescription());
        // A null base URL loads the page without a base for relative links; the data is declared
        // UTF-8 HTML.
        wvDescription.loadDataWithBaseURL(null, detailDescription, TEXT_HTML, UTF_8, null);
    }

    private void drawIcon() {
        if (mPoi.getIconData() == null) {
            return;
        }
        if (ImageUtils.isBase64Image(mPoi.getIconData())) {
            // Base64 icons are decoded synchronously at MARK_ICON_SIZE; URL icons load
            // asynchronously into the target kept in mIconTarget.
            ivIcon.setImageBitmap(ImageUtils.convertBase64Image(mPoi.getIconData(), MARK_ICON_SIZE));
        } else {

            Target mMarkerImageTargetListener = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ivIcon.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    //do nothing
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    //do nothing
                }
            };

            mIconTarget = mMarkerImageTargetListener;
            FileManager.loadUrl(mPoi.getIconData())
                    .transform(new ZoomTransform(MARK_ICON_SIZE, MARK_ICON_SIZE))
                    .into(mMarkerImageTargetListener);
        }
    }

    private void drawThumbnail() {

        if (mHotspotDetails == null) {
            return;
        }

        String thumbnail = mHotspotDetails.getThumbnail();

        // An empty or null thumbnail clears the picture, so a previous point's image is not left
        // showing.
        if (!TextUtils.isEmpty(thumbnail)) {
            if (ImageUtils.isBase64Image(thumbnail)) {
                // Unlike the icon, the base64 thumbnail is decoded without a target size, and a
                // URL thumbnail is loaded straight into the ImageView.
                ivPicture.setImageBitmap(ImageUtils.convertBase64Image(thumbnail));
            } else {
                FileManager.loadUrl(thumbnail)
                        .into(ivPicture);
            }
        } else {
            ivPicture.setImageDrawable(null);
        }
    }

    /**
     * Separates a tap from a drag: a gesture counts as a tap only if no move exceeded the
     * threshold on either axis between DOWN and UP.
     */
    private class DetailsOnClickListener implements OnTouchListener {

        private final int MINI_MOVE_DISTANCE = 20;
        private float mMoveThresholdDp;
        private float mDownPosX;
        private float mDownPosY;
        private boolean mMoveOccured;

        public DetailsOnClickListener() {
            // converts MINI_MOVE_DISTANCE dp into px according to the screen's Device Pixel Density
            mMoveThresholdDp = MINI_MOVE_DISTANCE * getResources().getDisplayMetrics().density;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture clears the move flag, so a cancelled gesture does not
                    // affect the next one.
                    mMoveOccured = false;

                    mDownPosX = event.getX();
                    mDownPosY = event.getY();

                    break;

                case MotionEvent.ACTION_MOVE:
                    // A single move past the threshold on either axis marks the whole gesture as a
                    // drag; returning within the threshold does not clear it.
                    if (Math.abs(event.getX() - mDownPosX) > mMoveThresholdDp
                            || Math.abs(event.getY() - mDownPosY) > mMoveThresholdDp) {
                        mMoveOccured = true;
                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;

                case MotionEvent.ACTION_UP:
                    if (!mMoveOccured) {
                        // Calls the enclosing panel's performClick, so the panel's own click
                        // listener handles the tap.
                        performClick();
                    }

                    break;

                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Interface for interacting with OnDirectionListener.
     */
    public interface OnDirectionListener {
        /**
         * Handle a directions request.
         *
         * @param url url for request
         */
        void onActionDirection(String url);
    }

}
