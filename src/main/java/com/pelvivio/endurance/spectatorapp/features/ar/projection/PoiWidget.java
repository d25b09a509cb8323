/*
 * Builds and restyles the on-screen mark for one point of interest in the AR projection.
 * createPoiView inflates the layout and caches its child views, and it must run before any call
 * that restyles the mark. Each direction change goes through one listener. That listener picks the
 * side or inside layout, sets the background by closeness, selection and destination state, and
 * requests the icon if it has not loaded yet. The widget keeps the latest Poi it is given, but its
 * Location stays the one read at construction.
 */
package com.pelvivio.endurance.spectatorapp.features.ar.projection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.features.ar.Poi;
import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.utils.ImageUtils;
import com.pelvivio.endurance.spectatorapp.utils.ZoomTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PoiWidget {
    /**
     * The layout params below are single instances shared by every widget, and nothing here
     * changes them after creation, unlike iconSideLayoutParams.
     */
    private static final RelativeLayout.LayoutParams SIDE_LAYOUT_PARAMS = new RelativeLayout.LayoutParams(
            EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_size_width_side),
            EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_size_height_side));
    private static final RelativeLayout.LayoutParams INSIDE_LAYOUT_PARAMS = new RelativeLayout.LayoutParams(
            EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_size_width_inside),
            EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_size_height_inside));
    private static final RelativeLayout.LayoutParams INSIDE_SMALL_LAYOUT_PARAMS = new RelativeLayout.LayoutParams(
            EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_size_width_inside_small),
            EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_size_height_inside_small));
    private static final LinearLayout.LayoutParams ICON_INSIDE_LAYOUT_PARAMS = new LinearLayout.LayoutParams(
            EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_icon_size_inside),
            EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_icon_size_inside));
    private static final float INSIDE_WIDTH = EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_size_width_inside);
    private static final float SIDE_WIDTH = EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_size_width_side);
    private static final int MARGIN_BETWEEN_ICON_TEXT = EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_margin_icon_text);
    private static final float MARK_ICON_SIZE = EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_icon_size);
    /**
     * Marks closer than this get the white background, the same as selected or destination marks.
     */
    private static final double DISTANCE_ARRIVED = 10.1;

    private boolean mSelected = false;
    private Poi mPoi;
    private final Location mLocation;
    private View mView;
    private View mPoiView;
    private ImageView mIconView;
    private LinearLayout mLayoutInfo;
    private TextView mTvDistanceLeft;
    private TextView mTvDistanceRight;
    /**
     * One per instance because onCaseLeft and onCaseRight set opposite margins on it, and a shared
     * instance would let one widget's margins change another's.
     */
    private final LinearLayout.LayoutParams iconSideLayoutParams ;
    private boolean mHasIconLoaded;
    // Picasso holds targets weakly, so the pending icon target is kept here.
    private Target mIconTarget;
    private final Poi.DirectionListener directionListener;

    public PoiWidget(Poi poi) {
        mPoi = poi;
        // Read once here; updatePoi does not refresh it, so getLocation keeps returning the first
        // Poi's location.
        mLocation = poi.getLocation();
        iconSideLayoutParams = new LinearLayout.LayoutParams(
                EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_icon_size_side),
                EventApp.getApplication().getResources().getDimensionPixelOffset(R.dimen.mark_icon_size_side));
        mHasIconLoaded = false;
        // This is the single entry point for restyling. The matching case swaps the layout and
        // background, and Unknown changes nothing. Afterwards the icon is drawn only while it has
        // not loaded.
        directionListener = direction -> {
            switch (direction){
            case Left:
                onCaseLeft();
                break;
            case Right:
                onCaseRight();
                break;
            case Inside:
                onCaseInside();
                break;
            }
            if (!mHasIconLoaded) {
                drawIcon();
            }
        };
    }

    /**
     * Swaps in the latest Poi so later reads of distance, direction and destination use fresh
     * data. The views are not redrawn until updateDistance or updateDirection runs.
     */
    public void updatePoi(Poi poi) {
        mPoi = poi;
    }

    /**
     * Inflates the layout without attaching it, since the caller adds the view, and caches the
     * children that every restyle method uses.
     */
    public View createPoiView(Context context, ViewGroup parent) {
        mView = LayoutInflater.from(context).inflate(R.layout.view_poi, parent, false);
        mPoiView = mView.findViewById(R.id.poi_view);
        mLayoutInfo = mView.findViewById(R.id.layout_info);
        mIconView = mView.findViewById(R.id.v_icon);
        mTvDistanceLeft = mView.findViewById(R.id.tv_distance_left);
        mTvDistanceRight = mView.findViewById(R.id.tv_distance_right);
        return mView;
    }

    /**
     * A null icon leaves the image untouched. Base64 data is decoded synchronously and marks the
     * icon as loaded. Any other data is loaded from a URL asynchronously and scaled to a
     * MARK_ICON_SIZE square, and a failed load leaves the current image in place.
     */
    private void drawIcon() {
        if (mPoi.getIconData() == null) {
            return;
        }
        if (ImageUtils.isBase64Image(mPoi.getIconData())) {
            Bitmap result = ImageUtils.convertBase64Image(mPoi.getIconData(), MARK_ICON_SIZE);
            mIconView.setImageBitmap(result);
            mHasIconLoaded = true;
        } else {
            mIconTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    mIconView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            FileManager.loadUrl(mPoi.getIconData()).transform(new ZoomTransform(MARK_ICON_SIZE, MARK_ICON_SIZE)).into(mIconTarget);
        }
    }

    /**
     * Reapplies the current direction so that onPoiArrived switches the background between white
     * and dark. A selected mark is then raised above its siblings so that overlapping marks do not
     * hide it.
     */
    public void setSelected(boolean selected) {
        mSelected = selected;
        directionListener.onDirection(mPoi.getDirection());
        if (mSelected && mView != null) {
            mView.getParent().bringChildToFront(mView);
        }
    }

    /**
     * Left-side mark: the icon and text sit in a row with the gap on the icon's right, and the
     * distance shows in the left text view.
     */
    private void onCaseLeft() {
        mPoiView.setBackgroundResource(R.drawable.mark_bg_b_left);
        mPoiView.setLayoutParams(SIDE_LAYOUT_PARAMS);
        mLayoutInfo.setOrientation(LinearLayout.HORIZONTAL);
        iconSideLayoutParams.setMargins(0, 0, MARGIN_BETWEEN_ICON_TEXT, 0);
        mIconView.setLayoutParams(iconSideLayoutParams);
        mTvDistanceLeft.setVisibility(View.VISIBLE);
        mTvDistanceRight.setVisibility(View.GONE);
        onPoiArrived();
    }

    /**
     * Mirror of onCaseLeft, with the gap on the icon's left and the distance in the right text
     * view.
     */
    private void onCaseRight() {
        mPoiView.setBackgroundResource(R.drawable.mark_bg_b_right);
        mPoiView.setLayoutParams(SIDE_LAYOUT_PARAMS);
        mLayoutInfo.setOrientation(LinearLayout.HORIZONTAL);
        iconSideLayoutParams.setMargins(MARGIN_BETWEEN_ICON_TEXT, 0, 0, 0);
        mIconView.setLayoutParams(iconSideLayoutParams);
        mTvDistanceLeft.setVisibility(View.GONE);
        mTvDistanceRight.setVisibility(View.VISIBLE);
        onPoiArrived();
    }

    /**
     * Inside marks stack the icon over the text and use the inside size, and onPoiArrived alone
     * sets their background.
     */
    private void onCaseInside() {
        mPoiView.setLayoutParams(INSIDE_LAYOUT_PARAMS);
        mLayoutInfo.setOrientation(LinearLayout.VERTICAL);
        mIconView.setLayoutParams(ICON_INSIDE_LAYOUT_PARAMS);
        mTvDistanceLeft.setVisibility(View.VISIBLE);
        mTvDistanceRight.setVisibility(View.GONE);
        onPoiArrived();
    }

    /**
     * Chooses the white background with black text when the mark is close, selected or the
     * destination, and otherwise the dark one with white text. Each comes in a left, right or
     * centred variant by direction. Example: a Left mark at distance 8 is below 10.1, so it gets
     * mark_bg_w_left and black text even when unselected.
     */
    private void onPoiArrived() {
        int selectedBackgroundId;
        if (mPoi.getDistance() < DISTANCE_ARRIVED || mSelected || mPoi.isDestination()) {
            selectedBackgroundId = mPoi.getDirection() == PoiView.Direction.Left ? R.drawable.mark_bg_w_left :
                    (mPoi.getDirection() == PoiView.Direction.Right ? R.drawable.mark_bg_w_right : R.drawable.mark_bg_w);
            mTvDistanceRight.setTextColor(Color.BLACK);
            mTvDistanceLeft.setTextColor(Color.BLACK);
        } else {
            selectedBackgroundId = mPoi.getDirection() == PoiView.Direction.Left ? R.drawable.mark_bg_b_left :
                    (mPoi.getDirection() == PoiView.Direction.Right ? R.drawable.mark_bg_b_right : R.drawable.mark_bg_b);
            mTvDistanceRight.setTextColor(Color.WHITE);
            mTvDistanceLeft.setTextColor(Color.WHITE);
        }
        mPoiView.setBackgroundResource(selectedBackgroundId);
    }

    public Location getLocation() {
        return mLocation;
    }

    public View getView() {
        return mView;
    }

    /**
     * Refreshes the labels, retries the icon, then restyles for the given direction. The layout
     * case comes from this argument, while onPoiArrived picks the background variant from the
     * Poi's own direction.
     */
    public void updateDirection(PoiView.Direction direction) {
        updateDistance();
        drawIcon();
        directionListener.onDirection(direction);
    }

    /**
     * Both labels get the same text, and the direction case decides which one is visible.
     */
    public void updateDistance() {
        //update distance here
        mTvDistanceLeft.setText(mPoi.getDistanceLabel());
        mTvDistanceRight.setText(mPoi.getDistanceLabel());
    }

    public Poi getPoi() {
        return mPoi;
    }


    /**
     * Returns the unscaled width for the current direction, which is 0 for a null or Unknown
     * direction.
     */
    public float getViewWidth() {
        if (mPoi.getDirection() == null) {
            return 0;
        }
        switch (mPoi.getDirection()) {
            case Left:
            case Right:
                return SIDE_WIDTH;
            case Inside:
                return INSIDE_WIDTH;
        }
        return 0;
    }


}
