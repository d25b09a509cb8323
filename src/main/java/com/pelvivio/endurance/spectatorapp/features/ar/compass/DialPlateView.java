/*
 * Draws a round radar plate: N, S, W and E letters at the edges, a filled disc with a border, two
 * inner rings and a cross, and a dot for each POI within 1000 m, placed by its angle and distance.
 * The centre and radius are recomputed on every draw from the view size and the north letter's
 * bounds, and the parent reads them afterwards through onDrawCallback. POI lists arrive via
 * onProviderData, are posted to the handler and are kept in a map keyed by POI uid. doVisibility,
 * doGoto and setPoi store the filters and selection that onDraw applies.
 */
package com.pelvivio.endurance.spectatorapp.features.ar.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.features.RxBinder;
import com.pelvivio.endurance.spectatorapp.features.ar.Poi;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialPlateView extends View implements RxBinder.Receiver<List<Poi>> {

    private static final String TAG                        = "DialPlateView";
    private static final int    MARGIN_LETTER_DIALPLATE    = 10;
    private static final int    BORDER_WIDTH               = 6;
    private static final int    SELECTED_POI_BORDER_WIDTH  = 2;
    private static final int    RADIUS_OF_POI_POINT        = 4;

    private Map<String, Poi>    poiMap;
    private Handler             handler;

    private Paint               textPaint;
    private Paint               dialPlatePaint;
    private Paint               dialPlateBorderPaint;
    private Paint               lineNorthPaint;
    private Paint               poiPaint;
    private Paint               selectedPointBorderPaint;
    private Paint               selectedPointPaint;

    /**
     * Called at the end of every onDraw; CompassView registers itself here to size its wedge.
     */
    OnDrawCallback              onDrawCallback;
    /**
     * Package-visible so CompassView can read it; it stays 0 until the first draw with a non-zero
     * size.
     */
    int                         radius;
    float                       centerX;
    float                       centerY;
    private Poi                 selectedPoi;
    /**
     * When null, no style filter is applied in onDraw.
     */
    private List<String>        poiStyleUrlList;
    /**
     * When non-null, only the POI with this uid is drawn and the style filter is ignored.
     */
    private String              gotoPoiId;

    public DialPlateView(Context context) {
        this(context, null);
    }

    public DialPlateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialPlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void onProviderData(List<Poi> poiList) {
        handler.post(() -> {
            // The old map is copied before clearing, so each incoming POI inherits the visibility
            // flag of the previous POI with the same uid. New uids keep their own flag, and if a
            // uid appears twice in the list the later one wins.
            Map<String, Poi> oldPoiMap = new HashMap<>(poiMap);
            poiMap.clear();
            for (Poi poi : poiList) {
                Poi oldPoi = oldPoiMap.get(poi.getPoiUid());
                if (oldPoi != null) {
                    poi.setVisibility(oldPoi.isVisibility());
                }
                poiMap.put(poi.getPoiUid(), poi);
            }
            update();
        });
    }

    private void init(Context context) {
        poiMap = new HashMap<>();
        handler = new Handler();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(30);

        dialPlatePaint = new Paint();
        dialPlatePaint.setAntiAlias(true);
        dialPlatePaint.setColor(ContextCompat.getColor(context, R.color.compass_dial_plate));
        dialPlatePaint.setStyle(Paint.Style.FILL);

        dialPlateBorderPaint = new Paint();
        dialPlateBorderPaint.setAntiAlias(true);
        dialPlateBorderPaint.setColor(ContextCompat.getColor(context, R.color.compass_border));
        dialPlateBorderPaint.setStrokeWidth(BORDER_WIDTH);
        dialPlateBorderPaint.setStyle(Paint.Style.STROKE);

        lineNorthPaint = new Paint();
        lineNorthPaint.setAntiAlias(true);
        lineNorthPaint.setColor(ContextCompat.getColor(context, R.color.compass_line));
        lineNorthPaint.setStrokeWidth(1);
        lineNorthPaint.setStyle(Paint.Style.STROKE);

        poiPaint = new Paint();
        poiPaint.setAntiAlias(true);
        poiPaint.setColor(ContextCompat.getColor(context, R.color.white_70));
        poiPaint.setStyle(Paint.Style.FILL);

        selectedPointPaint = new Paint();
        selectedPointPaint.setAntiAlias(true);
        selectedPointPaint.setColor(ContextCompat.getColor(context, R.color.compass_selected_point));
        selectedPointPaint.setStyle(Paint.Style.FILL);

        selectedPointBorderPaint = new Paint();
        selectedPointBorderPaint.setAntiAlias(true);
        selectedPointBorderPaint.setColor(ContextCompat.getColor(context, R.color.white_70));
        selectedPointBorderPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width  = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Before layout both sizes are 0, and radius and centre would be meaningless.
        if (width == 0 || height == 0) {
            return;
        }

        int[] letterWidthHeight = drawDirections(canvas, width, height);
        drawDialPlate(canvas, letterWidthHeight, width, height);

        Collection<Poi> poisCollection = poiMap.values();
        if (!poisCollection.isEmpty()) {
            // Iterates over an array snapshot of the map's values rather than the live view.
            Poi[] poisArray = poisCollection.toArray(new Poi[poisCollection.size()]);
            for (Poi poi : poisArray) {
                // Scaling to 95% places a point at exactly 1000 m just inside the border instead
                // of on it.
                double distancePercent = 0.95;
                boolean setFilterGoto = gotoPoiId != null;
                // Берем все точки, которые входят в радиус 1000 метров.
                boolean outOfRange = poi.getDistance() > 1000;
                // The style filter applies only when no goto id is set and a style list exists.
                boolean notGoTo = !setFilterGoto
                        && poiStyleUrlList != null
                        && !poiStyleUrlList.contains(poi.getStyleUrl());
                boolean pointNotPassedNeedGoTo = setFilterGoto && !poi.getPoiUid().equals(gotoPoiId);

                if (outOfRange || pointNotPassedNeedGoTo || notGoTo) {
                    continue;
                }

                // Distance maps linearly onto the radius; for example, radius 150 and 500 m give
                // 150 * 0.95 * 0.5 = 71.25 px.
                double curR = radius * distancePercent * poi.getDistance() / 1000;
                // Subtracting 90 makes angle 0 point up, because canvas y grows downward: angle 0
                // gives alpha -π/2, so y = centerY - curR, and angle 90 gives alpha 0, pointing
                // right.
                double alpha = (poi.getAngle() - 90) * Math.PI / 180;
                double x = centerX + curR * Math.cos(alpha);
                double y = centerY + curR * Math.sin(alpha);

                // Selection is matched by getId, not by the uid used as the map key; the selected
                // dot gets a slightly larger backing circle as a border.
                if (selectedPoi != null && selectedPoi.getId() != null
                        && selectedPoi.getId().equals(poi.getId())) {
                    canvas.drawCircle((float) x, (float) y, RADIUS_OF_POI_POINT + SELECTED_POI_BORDER_WIDTH, selectedPointBorderPaint);
                    canvas.drawCircle((float) x, (float) y, RADIUS_OF_POI_POINT, selectedPointPaint);
                } else {
                    canvas.drawCircle((float) x, (float) y, RADIUS_OF_POI_POINT, poiPaint);
                }

            }
        }

        // Runs after radius and centre are set for this frame, so the parent reads current values.
        if (onDrawCallback != null) {
            onDrawCallback.onDrawReady();
        }
    }

    void setPoi(Poi selectedPoi) {
        this.selectedPoi = selectedPoi;
        update();
    }

    void update() {
        invalidate();
    }

    // Only the size of the north letter is used for the dial plate margin.
    private int[] drawDirections(Canvas canvas, int width, int height) {
        int[] letterWidthHeight = drawLetter(canvas, width, height, Direction.North);
        drawLetter(canvas, width, height, Direction.South);
        drawLetter(canvas, width, height, Direction.West);
        drawLetter(canvas, width, height, Direction.East);
        return letterWidthHeight;
    }

    private void drawDialPlate(Canvas canvas, int[] letterWidthHeight, int width, int height) {
        this.centerX = width / 2F;
        this.centerY = height / 2F;
        // The margin is the larger side of the north letter plus 10, and the radius is half the
        // larger view side minus that margin; for example, 400x300 with a 20x22 letter gives
        // margin 32 and radius 168.
        int margin = Math.max(letterWidthHeight[0], letterWidthHeight[1]) + MARGIN_LETTER_DIALPLATE;
        radius = Math.max(width, height) / 2 - margin;
        canvas.drawCircle(centerX, centerY, radius, dialPlatePaint);
        // Inset by half the stroke width so the 6 px border lies inside the disc's edge.
        canvas.drawCircle(centerX, centerY, radius - BORDER_WIDTH / 2, dialPlateBorderPaint);
        // Integer division; the rings sit at one third and two thirds of the radius.
        int intervalRadius = radius / 3;
        canvas.drawCircle(centerX, centerY, intervalRadius, lineNorthPaint);
        canvas.drawCircle(centerX, centerY, 2 * intervalRadius, lineNorthPaint);
        canvas.drawLine(margin, centerY, width - margin, centerY, lineNorthPaint);
        canvas.drawLine(centerX, margin, centerX, height - margin, lineNorthPaint);
    }

    private int[] drawLetter(Canvas canvas, int width, int height, Direction direction) {
        int x = 0;
        int y = 0;
        canvas.save();
        Rect   bounds = new Rect();
        // Measures a single character; the returned bounds are relative to the text baseline.
        textPaint.getTextBounds(direction.letter, 0, 1, bounds);
        switch (direction) {
            case North:
                // North's baseline is set at the letter height so the glyph sits against the top
                // edge, and South's baseline is the bottom edge.
                x = (width - bounds.width()) / 2;
                y = bounds.height();
                break;
            case South:
                x = (width - bounds.width()) / 2;
                y = height;
                break;
            case West:
                x = 0;
                y = (height + bounds.height()) / 2;
                break;
            case East:
                // Width and height are swapped here because the East letter is drawn turned 90
                // degrees.
                x = width - bounds.height();
                y = (height + bounds.width()) / 2;
                break;
        }

        canvas.translate(x, y);
        textPaint.setStyle(Paint.Style.FILL);
        canvas.translate(-x, -y);
        // Rotates about the letter's own centre; the save and restore around it keep the rotation
        // from affecting later drawing.
        canvas.rotate(direction.degrees, x + bounds.exactCenterX(), y + bounds.exactCenterY());
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(direction.letter, x, y, textPaint);
        canvas.restore();
        // Only North's result is used by drawDirections to compute the margin.
        return new int[]{bounds.width(), bounds.height()};
    }

    public void doVisibility(List<String> poiStyleUrlList) {
        // Clearing the goto id lets the style filter take effect again.
        this.gotoPoiId = null;
        this.poiStyleUrlList = poiStyleUrlList;
        Collection<Poi> poisCollection = poiMap.values();
        if (!poisCollection.isEmpty()) {
            Poi[] poisArray = poisCollection.toArray(new Poi[poisCollection.size()]);
            for (Poi poi : poisArray) {
                // Each POI's visibility flag becomes true exactly when its style URL is in the new
                // list.
                poi.setVisibility(poiStyleUrlList.contains(poi.getStyleUrl()));
                poiMap.put(poi.getPoiUid(), poi);
            }
        }
        this.update();
    }

    public void doGoto(String poiId) {
        // Only stores the id; the filter is applied the next time onDraw runs.
        this.gotoPoiId = poiId;
    }

    /**
     * The degrees value is the rotation applied to each letter about its centre, so South is drawn
     * upside down and West and East sideways.
     */
    enum Direction {
        North("N", (float) 0.0),
        South("S", (float) 180.0),
        West("W", (float) -90.0),
        East("E", (float) 90.0);
        final String letter;
        final float  degrees;

        Direction(String letter, float degrees) {
            this.letter = letter;
            this.degrees = degrees;
        }
    }

    interface OnDrawCallback {
        void onDrawReady();
    }

    public void reset() {
        // Drops every POI and both filters, while the selected POI stays as it was.
        poiMap.clear();
        this.gotoPoiId = null;
        this.poiStyleUrlList = null;
        update();
    }
}
