/*
 * Lays out AR marks for a stream of points of interest over the camera area. Each data batch is
 * posted to the handler's thread, where each Poi either updates the widget stored under its uid or
 * creates a new one. A shown mark is placed horizontally by the Poi's in-range rate, and
 * vertically and in size by its distance, between a top line and a bottom line measured once the
 * view has a size. doVisibility and doGoto set the filter and destination state that later updates
 * carry into each new Poi.
 */
package com.pelvivio.endurance.spectatorapp.features.ar.projection;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.features.RxBinder;
import com.pelvivio.endurance.spectatorapp.features.ar.Poi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectionView extends RelativeLayout implements RxBinder.Receiver<List<Poi>> {
    public enum Style {
        VISIBILITY, GOTO
    }

    private static final String TAG = "ProjectionView";
    /**
     * Floor for the mark scale, so inside marks at a distance of 350 or more all draw at 65%.
     */
    private static final float POI_VIEW_MIN_SCALE = 0.65f;

    private static final int FINISH_Y_FROM_TOP = EventApp.getApplication().getResources()
            .getDimensionPixelOffset(R.dimen.mark_range_y_from_top);
    private static final int FINISH_Y_FROM_BOTTOM = EventApp.getApplication().getResources()
            .getDimensionPixelOffset(R.dimen.mark_range_y_from_bottom);

    /**
     * Widgets are keyed by Poi uid, so a uid seen again updates its widget instead of adding a
     * second view.
     */
    private Map<String, PoiWidget> mPoiViewMap;
    private PoiListener mPoiListener;
    private int mScreenWidth;
    private int mScreenHeight;
    Style viewStyle;
    private Handler mHandler;
    private float yRangeTop;
    private float yRangeBottom;
    private float yRange1kmLine;

    /**
     * Style filter: when it is non-null it decides each incoming Poi's visibility, and when it is
     * null the visibility already stored on the widget's Poi is kept.
     */
    private List<String> mPoiStyleUrlList;

    public ProjectionView(Context context) {
        this(context,null);
    }
    public ProjectionView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }
    public ProjectionView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Handler() binds to the looper of the constructing thread, so the work from
        // onProviderData runs there.
        mHandler = new Handler();
        viewStyle = Style.VISIBILITY;
        mPoiViewMap = new HashMap<>();
        // The ranges are recomputed on every layout pass until the measured size is positive, and
        // then the listener removes itself. Marks positioned before that use zero ranges.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScreenWidth = getMeasuredWidth();
                mScreenHeight = getMeasuredHeight();
                yRangeBottom = mScreenHeight - FINISH_Y_FROM_BOTTOM;
                yRangeTop = FINISH_Y_FROM_TOP;
                yRange1kmLine = yRangeTop;
                if(mScreenWidth > 0 && mScreenHeight > 0){
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public void setPoiListener(PoiListener poiListener) {
        mPoiListener = poiListener;
    }

    private void setPoiClickListener(PoiWidget poiWidget) {
        if (poiWidget == null) {
            return;
        }
        if (poiWidget.getView() == null) {
            return;
        }
        // setPoiListener must have been called before a mark is tapped, because the listener is
        // called without a null check. The tap then selects only this widget.
        poiWidget.getView().setOnClickListener(v -> {
            mPoiListener.onPoiClick(poiWidget.getPoi());
            selectPoiWidget(poiWidget);
        });
    }

    /**
     * Clears the destination on every widget's Poi and selects by identity, so passing null
     * deselects all of them.
     */
    public void selectPoiWidget(PoiWidget poiWidget){
        for (PoiWidget pw : mPoiViewMap.values()) {
            pw.getPoi().setDestination(false);
            pw.setSelected(pw == poiWidget);
        }
    }

    @Override
    public void onProviderData(List<Poi> pois) {
        // Runs the whole batch on the handler's thread, and widgets for Pois missing from the
        // batch stay unchanged.
        mHandler.post(()-> {
                for (Poi poi : pois) {
                    PoiWidget widget = findPoiWidget(poi);
                    if (widget != null) {
                        updatePoiWidget(widget, poi);
                    } else {
                        createPoiWidget(poi);
                    }
                }
        });
    }

    private PoiWidget findPoiWidget(Poi poi) {
        return mPoiViewMap.get(poi.getPoiUid());
    }

    /**
     * Carries the filter visibility and destination from the old Poi into the new one before
     * swapping it in. The mark is shown only when the distance is under 1000 and the Poi is
     * visible or the destination, so a distance of 1200 hides even the destination.
     */
    private void updatePoiWidget(PoiWidget widget, Poi poi) {
        boolean visible = false;
        if (mPoiStyleUrlList != null) {
            visible = mPoiStyleUrlList.contains(poi.getStyleUrl());
            widget.getPoi().setVisibility(visible);
        } else {
            visible = widget.getPoi().isVisibility();
        }

        poi.setVisibility(visible);
        poi.setDestination(widget.getPoi().isDestination());
        widget.updatePoi(poi);
        widget.updateDistance();
        widget.updateDirection(poi.getDirection());
        View markView = widget.getView();
        if (markView == null) {
            return;
        }
        visible = poi.isVisibility();
        boolean isDestination = poi.isDestination();
        if (poi.getDistance() < 1000 && (visible || isDestination)) {
            markView.setVisibility(View.VISIBLE);
            updatePoiView(markView, widget.getPoi());
        } else {
            markView.setVisibility(View.GONE);
        }
    }

    /**
     * The widget is registered and its view added before updatePoiWidget, which needs both. The
     * view is then forced to GONE, so a new mark first appears on the next batch.
     */
    private void createPoiWidget(Poi poi) {
        PoiWidget poiWidget = new PoiWidget(poi);
        mPoiViewMap.put(poi.getPoiUid(), poiWidget);
        View poiView = poiWidget.createPoiView(getContext(), this);
        addView(poiView);
        setPoiClickListener(poiWidget);
        updatePoiWidget(poiWidget, poi);
        poiView.setVisibility(GONE);
    }

    /**
     * Side marks keep full size and are not brought to front, while inside marks are brought to
     * front and scaled by distance. X spreads the scaled width across the free width by the
     * in-range rate: a width of 1080, a mark of 200 and a rate of 0.5 give 440. A negative X is
     * pinned to the left edge for Left marks and to the right edge otherwise.
     */
    private void updatePoiView(View marerkView, Poi poi) {
        //单位：米
        int originDistance = (int) poi.getDistance();
        float scale = getScale(originDistance);
        if (PoiView.Direction.Left == poi.getDirection() || PoiView.Direction.Right == poi.getDirection()) {
            scale = 1;
        } else {
            marerkView.getParent().bringChildToFront(marerkView);
        }
        int markWidth = (int) (marerkView.getMeasuredWidth() * scale);
        float markX = (mScreenWidth - markWidth) * poi.getInRangeRate();
        if (markX < 0) {
            if (PoiView.Direction.Left == poi.getDirection()) {
                markX = 0;
            } else {
                markX = mScreenWidth - markWidth;
            }
        }
        float markY = getMarkY(originDistance, yRange1kmLine, yRangeBottom);
        marerkView.setX(markX);
        marerkView.setY(markY);
        marerkView.setScaleX(scale);
        marerkView.setScaleY(scale);
    }

    /**
     * styles must be non-null. Each Poi is shown when its style URL is in the list, and any
     * destination or selection is cleared.
     */
    public void doVisibility(List<String> styles){
        mPoiStyleUrlList = styles;
        for (PoiWidget widget : mPoiViewMap.values()) {
            widget.getPoi().setVisibility(styles.contains(widget.getPoi().getStyleUrl()));
            widget.getPoi().setDestination(false);
            widget.setSelected(false);
        }
        invalidate();
    }

    /**
     * Clears the style filter so that later updates keep the visibility set here, and only a Poi
     * with the matching uid becomes visible and the destination. Returns that Poi, or null when
     * none matches.
     */
    public Poi doGoto(String poiUid){
        mPoiStyleUrlList = null;
        Poi destPoi = null;
        for (PoiWidget pw : mPoiViewMap.values()) {
            boolean destination = pw.getPoi().getPoiUid().equals(poiUid);
            pw.getPoi().setDestination(destination);
            pw.getPoi().setVisibility(destination);
            if(destination){
                destPoi = pw.getPoi();
            }
            pw.setSelected(destination);
        }
        invalidate();
        return destPoi;
    }

    /**
     * Drops every view and widget, and the next batch recreates them, each starting hidden.
     */
    public void reset() {
        this.removeAllViews();
        mPoiViewMap.clear();
    }

    /**
     * Linear from yRangeBottom at distance 0 to yRangeTop at distance 1000: with a top of 100 and
     * a bottom of 900, a distance of 500 gives 500.
     */
    private int getMarkY(double distance, double yRangeTop, double yRangeBottom) {
        return (int) (yRangeTop + ((yRangeBottom - yRangeTop) * (1f - distance / 1000f)));
    }

    /**
     * Computes 1 - distance/1000 clamped to [0.65, 1]: a distance of 200 gives 0.8, 600 gives
     * 0.65, and a negative distance gives 1.
     */
    private float getScale(double distance) {
        double origin = 1 - distance / 1000f;
        if (origin < POI_VIEW_MIN_SCALE) {
            return POI_VIEW_MIN_SCALE;
        }
        return origin > 1 ? 1 : (float) origin;
    }
}
