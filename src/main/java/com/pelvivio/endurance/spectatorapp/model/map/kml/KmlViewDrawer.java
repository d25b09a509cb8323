/*
 * Renders location tracks into an offscreen bitmap instead of onto the map. The constructor
 * projects every location to a screen point through the subclass's createLatLng and latLngToPoint.
 * For each track it builds a Path, and for each segment it computes gradient colors in proportion
 * to distance along the track. createPolylineBitmap then draws each track as a wide background
 * stroke with colored segments on top, a ringed start circle and an end circle with a flag icon.
 * Points are fixed at construction, so later camera changes do not show until a new instance is
 * made.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.location.Location;

import androidx.core.content.ContextCompat;

import pelvirel.iconify.fonts.ActiveIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class KmlViewDrawer<T, L> {
    protected final T mMap;
    private List<PointSystem> mPointSystemList;

    public KmlViewDrawer(Context context, T map, List<List<Location>> data) {
        mMap = map;
        mPointSystemList = convert(context, data);
    }

    /**
     * Straight-line pixel distance between two projected points. It is each segment's weight in
     * the color gradient.
     */
    private double distance(Point p1, Point p2) {
        return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    public Bitmap createPolylineBitmap(Context context, int width, int height) {
        // Each call makes a new transparent bitmap, and points projected outside width by height
        // are clipped.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        for (PointSystem pointSystem : mPointSystemList) {
            // Red is only a base color: drawLine gives this paint a gradient shader for each
            // segment, and the shader supplies the visible colors.
            int lineWidth = context.getResources().getDimensionPixelSize(R.dimen.sticker_route_width);
            int color = Color.RED;
            Paint paint = createPaint(lineWidth, color);

            int bgColor = ContextCompat.getColor(context, R.color.sticker_route_line_bg);
            int bgLineWidth = context.getResources().getDimensionPixelSize(R.dimen.sticker_route_bg_width);
            Paint bgPaint = createPaint(bgLineWidth, bgColor);
            // The background follows the whole path first, so the gradient segments are painted
            // over it.
            canvas.drawPath(pointSystem.routePath, bgPaint);

            List<DPoint> pointList = pointSystem.pointList;
            DPoint startPoint = null;
            DPoint lastPoint = null;
            // The first point only seeds lastPoint and startPoint. A single-point track draws no
            // segment, and both circles land on the same spot with the end circle on top.
            for (DPoint point : pointList) {
                if (lastPoint == null) {
                    lastPoint = point;
                    startPoint = lastPoint;
                    continue;
                }

                drawLine(canvas, paint, lastPoint, point);

                lastPoint = point;
            }

            drawStartPoint(context, canvas, startPoint);

            drawEndPoint(context, canvas, lastPoint);
        }

        return bitmap;
    }

    /**
     * Draws the outer border, then the start color, then the inner dot, each over the earlier
     * ones. Each stroke is as wide as the diameter, so it fills a disk: a width of 20 gives radius
     * 10 and a 20-pixel stroke, which covers the center out to 20 pixels.
     */
    private void drawStartPoint(Context context, Canvas canvas, DPoint point) {
        int startColor = ContextCompat.getColor(context, R.color.sticker_route_circle_start);
        int startWidth = context.getResources().getDimensionPixelSize(R.dimen.sticker_route_circle_width);
        int outsideColor = ContextCompat.getColor(context, R.color.sticker_route_circle_outside);
        int outsideLineWidth = context.getResources().getDimensionPixelSize(R.dimen.sticker_route_circle_outside_width);
        Paint borderPaint = createPaint(outsideLineWidth, outsideColor);
        Paint paint = createPaint(startWidth, startColor);
        int insideLineWidth = context.getResources().getDimensionPixelSize(R.dimen.sticker_route_circle_inside_width);
        Paint insidePaint = createPaint(insideLineWidth, ContextCompat.getColor(context, R.color.sticker_route_circle_start_inside));
        canvas.drawCircle(point.x, point.y, (float) outsideLineWidth / 2, borderPaint);
        canvas.drawCircle(point.x, point.y, (float) startWidth / 2, paint);
        canvas.drawCircle(point.x, point.y, (float) insideLineWidth / 2, insidePaint);
    }

    private void drawLine(Canvas canvas, Paint paint, DPoint lastPoint, DPoint currentPoint) {
        // The colors come from the current point, which convert set for the segment ending there.
        // CLAMP keeps the end colors on the rounded caps past each end.
        Shader lineShader = new LinearGradient(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y,
                currentPoint.startColor, currentPoint.endColor, Shader.TileMode.CLAMP);
        paint.setShader(lineShader);
        canvas.drawLine(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y, paint);
    }

    private void drawEndPoint(Context context, Canvas canvas, DPoint lastPoint) {
        int endWidth = context.getResources().getDimensionPixelSize(R.dimen.sticker_route_circle_width);
        int outsideColor = ContextCompat.getColor(context, R.color.sticker_route_circle_outside);
        int outsideLineWidth = context.getResources().getDimensionPixelSize(R.dimen.sticker_route_circle_outside_width);
        Paint borderPaint = createPaint(outsideLineWidth, outsideColor);
        Paint endPaint = createPaint(endWidth, ContextCompat.getColor(context, R.color.sticker_route_circle_end));
        canvas.drawCircle(lastPoint.x, lastPoint.y, (float) outsideLineWidth / 2, borderPaint);
        canvas.drawCircle(lastPoint.x, lastPoint.y, (float) endWidth / 2, endPaint);

        // The flag icon is requested at outsideLineWidth and its top-left corner is shifted back
        // by half that size, so an icon of that size is centered on the last point.
        Bitmap iconBitmap = IconUtils.buildIconImage(context, ActiveIcons.ac_icon_flag, Color.WHITE, outsideLineWidth);
        Paint iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        canvas.drawBitmap(iconBitmap, lastPoint.x - (float) outsideLineWidth / 2, lastPoint.y - (float) outsideLineWidth / 2, iconPaint);
    }

    private Point convertToPoint(Location location) {
        L latLng = convertToLatLng(location);
        Point point = latLngToPoint(latLng);
        return point;
    }

    private L convertToLatLng(Location location) {
        return createLatLng(location.getLatitude(), location.getLongitude());
    }

    private Paint createPaint(int lineWidth, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Every track needs at least one location, because the first is read without a check. Red,
     * green and blue change linearly with the share of the track's pixel length covered so far,
     * while alpha stays at the start color's value.
     */
    private List<PointSystem> convert(Context context, List<List<Location>> data) {
        // 画线段的颜色
        int startColor = ContextCompat.getColor(context, R.color.sticker_route_line_start);
        int a1 = Color.alpha(startColor);
        int r1 = Color.red(startColor);
        int g1 = Color.green(startColor);
        int b1 = Color.blue(startColor);

        int endColor = ContextCompat.getColor(context, R.color.sticker_route_line_end);
        int r2 = Color.red(endColor);
        int g2 = Color.green(endColor);
        int b2 = Color.blue(endColor);

        int rr = r2 - r1;
        int gr = g2 - g1;
        int br = b2 - b1;

        List<PointSystem> pointSystemList = new ArrayList<>();
        for (List<Location> sublist : data) {
            List<DPoint> pointList = new ArrayList<>();
            Iterator<Location> it = sublist.iterator();
            Location lastLocation = it.next();
            Point lastPoint = convertToPoint(lastLocation);
            pointList.add(DPoint.create(lastPoint));
            double totalDistance = 0;
            while (it.hasNext()) {
                Location currentLocation = it.next();
                Point currentPoint = convertToPoint(currentLocation);
                double d = distance(lastPoint, currentPoint);
                // Each later point stores the pixel length of the segment that ends at it. The
                // first point keeps 0 and never gets colors, because no segment ends there.
                pointList.add(DPoint.create(currentPoint, d));
                totalDistance += d;
                lastPoint = currentPoint;
            }

            Path routePath = new Path();

            double lastFraction = 0f;
            for (int j = 0; j < pointList.size(); j++) {
                DPoint point = pointList.get(j);
                if (j == 0) {
                    routePath.moveTo(point.x, point.y);
                } else {
                    routePath.lineTo(point.x, point.y);
                    // Running share of the total length. With segments of 30 and 70 pixels (total
                    // 100) and red going from 0 to 200, the first segment runs 0 to 0.3 (red 0 to
                    // 60) and the second 0.3 to 1.0 (red 60 to 200).
                    double currentFraction = lastFraction + point.distance / totalDistance;
                    point.startColor = Color.argb(a1, (int) (rr * lastFraction) + r1, (int) (gr * lastFraction) + g1, (int) (br * lastFraction) + b1);
                    point.endColor = Color.argb(a1, (int) (rr * currentFraction) + r1, (int) (gr * currentFraction) + g1, (int) (br * currentFraction) + b1);
                    lastFraction = currentFraction;
                }
            }

            pointSystemList.add(new PointSystem(pointList, routePath));
        }

        return pointSystemList;
    }

    /**
     * Subclass hooks that turn a coordinate into the map library's position type and that position
     * into a screen pixel.
     */
    protected abstract L createLatLng(double lat, double lng);
    protected abstract Point latLngToPoint(L latLng);

    /**
     * A track's projected points together with the path through them; the path is used for the
     * background stroke.
     */
    private static class PointSystem {
        private List<DPoint> pointList;
        private Path routePath;
        private PointSystem(List<DPoint> pointList,
                            Path routePath) {
            this.pointList = pointList;
            this.routePath = routePath;
        }
    }

    /**
     * Mutable projected point whose distance, startColor and endColor describe the segment that
     * ends at it.
     */
    private static class DPoint {
        int x;
        int y;
        double distance;
        int startColor;
        int endColor;

        private DPoint(Point point, double distance) {
            this.x = point.x;
            this.y = point.y;
            this.distance = distance;
        }

        static DPoint create(Point point, double distance) {
            return new DPoint(point, distance);
        }

        static DPoint create(Point point) {
            return create(point, 0f);
        }
    }
}
