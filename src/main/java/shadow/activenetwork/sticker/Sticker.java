/*
 * Holds a sticker's placement in a Layer, with x and y as fractions of the canvas size plus scale,
 * rotation and flip. updateMatrix turns that placement and the base scale into _matrix. Drawing,
 * the selection frame, action icon placement and the hit tests all map srcPoints through that
 * matrix, and each subclass must fill srcPoints and _holyScale. Gestures keep shared state:
 * touchDownBegan sets the start angle, midpoint and length that actionRotation and actionResize
 * then update step by step.
 */
package shadow.activenetwork.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class Sticker {

    protected final Layer       _layer;
    private Paint _borderPaint = new Paint();

    /**
     * Scratch buffer of five mapped points (ten floats), overwritten by each draw and each hit
     * test.
     */
    private final float[] destPoints = new float[10];
    protected final float[] srcPoints = new float[10];
    private final PointF cornerTopLeft = new PointF();
    private final PointF cornerTopRight = new PointF();
    private final PointF cornerBottomRight = new PointF();
    private final PointF cornerBottomLeft = new PointF();
    /**
     * Extra pixels around each action icon, and around the frame, that still count as a touch.
     */
    private static final int PADDING_ACTION = 30;

    private List<ActionIcon>    _actionIcons;
    protected int               _canvasWidth, _canvasHeight;
    protected double            _halfDiagonalLength;
    /**
     * Base scale applied to the content before the layer's own scale and rotation.
     */
    protected float             _holyScale;
    private boolean             _selected;
    private int _actionIconSize;

    protected final Matrix _matrix;

    public Sticker(Layer layer, int canvasW, int canvasH) {
        _layer = layer;
        _canvasWidth = canvasW;
        _canvasHeight = canvasH;
        _matrix = new Matrix();
        _actionIcons = new ArrayList<>();
    }

    public Sticker(int canvasW, int canvasH) {
        this(new Layer(), canvasW, canvasH);
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }

    public Layer getLayer() {
        return _layer;
    }


    /**
     * Draws a preview of the sticker fitted into the canvas.
     */
    public abstract void drawThumbnail(Canvas c);

    public abstract int getWidth();

    public abstract int getHeight();

    public void setBorderPaint(Paint paint) {
        _borderPaint = paint;
    }

    public void moveToCanvasCenter() {
        moveCenterTo(new PointF(_canvasWidth *0.5f, _canvasHeight *0.5f));
    }

    /**
     * Converts the pixel shift into canvas fractions for the layer. Canvas 1000 by 500, center
     * (300, 200), target (500, 250): the shift is (200, 50), posted as (0.2, 0.1).
     */
    public void moveCenterTo(PointF moveToPoint) {
        final PointF oldCenterPoint = absoluteCenter();
        PointF shift = new PointF();
        shift.set(moveToPoint);
        shift.x -= oldCenterPoint.x;
        shift.y -= oldCenterPoint.y;

        final float shiftRelX = shift.x * 1 / _canvasWidth;
        final float shiftRelY = shift.y * 1 / _canvasHeight;

        _layer.postTranslate(shiftRelX, shiftRelY);
    }

    /**
     * Uses the layer position plus half the base-scaled size, because the layer's scale and
     * rotation are applied about this same point and leave it in place.
     */
    public PointF absoluteCenter() {
        float layerX = _layer.getX()*_canvasWidth;
        float layerY = _layer.getY()*_canvasHeight;
        float x = layerX + getWidth()* _holyScale *0.5f;
        float y = layerY + getHeight()* _holyScale *0.5f;
        return new PointF(x, y);
    }

    public float absoluteCenterX() {
        float layerX = _layer.getX()*_canvasWidth;
        return layerX + getWidth()* _holyScale *0.5f;
    }

    public float absoluteCenterY() {
        float layerY = _layer.getY()*_canvasHeight;
        return layerY + getHeight()* _holyScale *0.5f;
    }

    protected abstract void drawContent(Canvas c, Paint paint);

    public void addActionIcon(ActionIcon aIcon) {
        _actionIcons.add(aIcon);

        //hack for touch events.
        //action icon touch area is larger not only bitmap.
        _actionIconSize = Math.max(_actionIconSize, aIcon.getBitmap().getWidth());
    }

    public void release() {}

    /**
     * Pre-operations apply to points in reverse order: content is first scaled by _holyScale, then
     * moved to the layer position, then rotated and scaled about the scaled center. Flipping
     * mirrors x and negates the angle so the mirrored sticker turns the same visible way.
     */
    protected void updateMatrix() {
        _matrix.reset();

        float layerX = _layer.getX()*_canvasWidth;
        float layerY = _layer.getY()*_canvasHeight;

        float scaledCenterX = layerX + getWidth()* _holyScale *0.5f;
        float scaledCenterY = layerY + getHeight()* _holyScale *0.5f;
        float angle = _layer.getRotationInDegrees();
        float scaleX = _layer.getScale();
        float scaleY = _layer.getScale();
        if(_layer.isFlipped()) {
            scaleX *= -1;
            angle *= -1;
        }

        _matrix.preScale(scaleX, scaleY, scaledCenterX, scaledCenterY);
        _matrix.preRotate(angle, scaledCenterX, scaledCenterY);
        _matrix.preTranslate(layerX, layerY);
        _matrix.preScale(_holyScale, _holyScale);
    }

    /**
     * The matrix is rebuilt first so the content, frame and icons all use the current layer. The
     * border takes the paint's alpha only while the frame and icons are drawn, then gets its own
     * alpha back.
     */
    public final void draw(Canvas c, Paint paint) {
        updateMatrix();
        c.save();
        drawContent(c, paint);
        if(_selected) {

            int oldAlpha = _borderPaint.getAlpha();
            if(paint != null) {
                _borderPaint.setAlpha(paint.getAlpha());
            }

            drawSelectedFrame(c);
            drawActionIcons(c);

            _borderPaint.setAlpha(oldAlpha);
        }
        c.restore();
    }

    /**
     * Eight floats from offset 0 draw the top and bottom edges (TL-TR, BR-BL); from offset 2 they
     * draw the right and left edges (TR-BR, BL-TL).
     */
    private void drawSelectedFrame(Canvas c) {
        _matrix.mapPoints(destPoints, srcPoints);
        c.drawLines(destPoints, 0, 8, _borderPaint);
        c.drawLines(destPoints, 2, 8, _borderPaint);
    }

    /**
     * Each icon's rect is set here, so touchInActionIcon tests against the positions from the last
     * draw.
     */
    private void drawActionIcons(Canvas c) {
        _matrix.mapPoints(destPoints, srcPoints);

        for (ActionIcon action : _actionIcons) {
            int positionIndex = action.getPosition().ordinal()*2;
            float cx = destPoints[positionIndex];
            float cy = destPoints[positionIndex+1];
            action.getPosition().process(cx, cy);
            c.drawBitmap(action.getBitmap(), null, action.getPosition().rect, null);
        }
    }

    /**
     * Each mapped corner is pushed out along the screen axes by half the widest icon plus 30 when
     * icons exist; an icon 40 wide gives 50 pixels. The quad is then tested as two triangles that
     * share the TL-BR diagonal.
     */
    public boolean pointInLayerRect(PointF point) {
        updateMatrix();
        _matrix.mapPoints(destPoints, srcPoints);

        float padding = 0.0f;
        if(!_actionIcons.isEmpty()) {
            padding = ((float)_actionIconSize/2)+ PADDING_ACTION;
        }

        cornerTopLeft.x = destPoints[0] - padding;
        cornerTopLeft.y = destPoints[1] - padding;
        cornerTopRight.x = destPoints[2] + padding;
        cornerTopRight.y = destPoints[3] - padding;
        cornerBottomRight.x = destPoints[4] + padding;
        cornerBottomRight.y = destPoints[5] + padding;
        cornerBottomLeft.x = destPoints[6] - padding;
        cornerBottomLeft.y = destPoints[7] + padding;

        return MathUtils.pointInTriangle(point, cornerTopLeft, cornerTopRight,
                cornerBottomRight)
                || MathUtils.pointInTriangle(point, cornerTopLeft, cornerBottomLeft,
                cornerBottomRight);
    }

    /**
     * Returns the id of the first icon, in the order added, whose rect grown by 30 on each side
     * holds the point, or 0 when none does.
     */
    public int touchInActionIcon(PointF point) {
        for (ActionIcon action : _actionIcons) {
            int minX = action.getPosition().rect.left - PADDING_ACTION;
            int minY = action.getPosition().rect.top - PADDING_ACTION;
            int maxX = action.getPosition().rect.right + PADDING_ACTION;
            int maxY = action.getPosition().rect.bottom + PADDING_ACTION;
            if(point.x >= minX && point.x <= maxX) {
                if(point.y >= minY && point.y <= maxY) {
                    return action.getId();
                }
            }
        }
        return 0;
    }

    float lastRotateDegree;
    float lastLength;

    /**
     * Matrix entries 2 and 5 are the translation, which is where the content's origin corner
     * lands. The result is the angle in degrees from that corner to the touch.
     */
    float rotationToStartPoint(MotionEvent event) {
        float[] arrayOfFloat = new float[9];
        this._matrix.getValues(arrayOfFloat);
        float x = arrayOfFloat[2];
        float y = arrayOfFloat[5];
        double radians = Math.atan2(event.getY() - y, event.getX() - x);
        return (float) Math.toDegrees(radians);
    }
    float getRotationDiff(MotionEvent event) {
        float lastAngle = rotationToStartPoint(event);
        // Java's % keeps the sign of the left side, so the difference stays between -360 and 360.
        float rotate = (lastAngle - lastRotateDegree) % 360;
        return rotate;
    }


    void touchDownBegan(MotionEvent event) {
        lastRotateDegree = rotationToStartPoint(event);
        midPointToStartPoint(event);
        lastLength = diagonalLength(event);
    }

    void actionRotation(MotionEvent event) {
        float rotate = getRotationDiff(event);
        getLayer().postRotate(rotate);
        lastRotateDegree = rotationToStartPoint(event);
    }

    /**
     * Scales by the ratio of the new distance to the last one and posts only the change. At scale
     * 1, a length going from 100 to 120 gives newScale 1.2 and posts 0.2.
     */
    void actionResize(MotionEvent event) {
        float diagonalLength = diagonalLength(event);
        float lengthDiff = diagonalLength / lastLength;
        float newScale = lengthDiff * getLayer().getScale();
        float scaleD = newScale - getLayer().getScale();
        getLayer().postScale(scaleD);
        lastLength = diagonalLength(event);
    }

    /**
     * Each axis moves on its own, and only when the new center stays within 0 and the canvas size
     * on that axis. Returns true when either axis moved.
     */
    boolean actionMoving(PointF pointF) {
        float oldX = absoluteCenterX();
        float oldY = absoluteCenterY();
        float newX = oldX + pointF.x;
        float newY = oldY + pointF.y;

        boolean moved = false;
        if(newX >= 0 && newX <= _canvasWidth) {
            getLayer().postTranslate(pointF.x/ _canvasWidth, 0f);
            moved = true;
        }
        if(newY >= 0 && newY <= _canvasHeight) {
            getLayer().postTranslate(0f, pointF.y/ _canvasHeight);
            moved = true;
        }

        return moved;
    }
    float oldrotationToStartPoint(MotionEvent event) {
        float[] arrayOfFloat = new float[9];
        this._matrix.getValues(arrayOfFloat);
        float x = arrayOfFloat[2];
        float y = arrayOfFloat[5];
        double radians = Math.atan2(event.getY(0) - y, event.getX(0) - x);
        return (float) Math.toDegrees(radians);
    }

    PointF mid = new PointF();
    /**
     * Stores the midpoint between the mapped origin corner and the touch; diagonalLength measures
     * from here.
     */
    void midPointToStartPoint(MotionEvent event) {
        float[] arrayOfFloat = new float[9];
        this._matrix.getValues(arrayOfFloat);
        float x = arrayOfFloat[2];
        float y = arrayOfFloat[5];
        float x1 = x + event.getX();
        float y1 = y + event.getY();
        float x2 = x1/2;
        float y2 = y1/2;
        mid.set(x2, y2);
    }

    /**
     * Reads pointer 0, the first pointer in the event.
     */
    float diagonalLength(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - mid.x, event.getY(0)-mid.y);
    }

    /**
     * Recycles bitmaps through release if the sticker is collected without an explicit release.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }
}
