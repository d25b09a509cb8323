/*
 * Hosts stickers drawn on this view's own canvas and lets the user select, move, pinch-scale,
 * rotate, resize and delete them by touch. The _stickers list is the z-order: onDraw paints it
 * first to last, hit tests run last to first, and selecting a sticker by touch moves it to the
 * end. The touch listener picks a mode on each ACTION_DOWN, then feeds later events to the remove
 * handler, the rotate-and-resize handler, or the four gesture detectors, whose listeners change
 * the selected sticker's layer. setActionConfigs must be called before stickers are added or any
 * touch arrives.
 */
package shadow.activenetwork.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

import com.almeros.android.multitouch.MoveGestureDetector;
import com.almeros.android.multitouch.RotateGestureDetector;

import java.util.ArrayList;
import java.util.List;

public class StickersLayout extends FrameLayout {

    /**
     * Sticker the gestures act on; null when nothing is selected.
     */
    private Sticker _selectedSticker;
    /**
     * Drawing and hit-test order; the last element is on top.
     */
    private List<Sticker> _stickers;

    /**
     * Translucent paint used to redraw the selected sticker above the child views.
     */
    private Paint _selectedLayerPaint;

    /**
     * Supplies border resources and decides whether a touch hits the remove or the
     * rotate-and-resize handle of the selected sticker.
     */
    private ActionIconConfigs _actionConfigs;

    /**
     * Mode flags set on ACTION_DOWN by the touch listener; _inStickerRange is true when a sticker
     * was selected at that down, and gates the detector listeners.
     */
    private boolean _inActionRotate;
    private boolean _inActionRemove;
    private boolean _inStickerRange;

    private MoveGestureDetector _moveGestureDetector;
    private ScaleGestureDetector _scaleGestureDetector;
    private RotateGestureDetector _rotateGestureDetector;
    private GestureDetectorCompat _gestureDetectorCompat;

    @SuppressWarnings("WeakerAccess")
    public StickersLayout(Context context) {
        this(context, null);
    }

    public StickersLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickersLayout(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // FrameLayout skips onDraw by default; without this the stickers would never be painted.
        setWillNotDraw(false);
        _selectedLayerPaint = new Paint();
        // 255 * 0.15 = 38.25, truncated to an alpha of 38.
        _selectedLayerPaint.setAlpha((int) (255 * Constants.SELECTED_LAYER_ALPHA));
        _selectedLayerPaint.setAntiAlias(true);
        _stickers = new ArrayList<>();
        _moveGestureDetector = new MoveGestureDetector(context, new MoveListener());
        _scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        _rotateGestureDetector = new RotateGestureDetector(context, new RotateListener());
        _gestureDetectorCompat = new GestureDetectorCompat(context, new TapsListener());
        setOnTouchListener(_onTouchListener);
        updateUI();
    }

    /**
     * Runs after onDraw and after the children draw, so the selected sticker is painted a second
     * time, faintly, on top of any child views.
     */
    @Override protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (_selectedSticker != null) {
            _selectedSticker.draw(canvas, _selectedLayerPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stickers are painted before super.onDraw, so child views drawn later cover them.
        drawAllStickers(canvas);
        super.onDraw(canvas);
    }

    /**
     * Draws in list order with no paint override, so later stickers cover earlier ones; also used
     * to render the thumbnail.
     */
    @SuppressWarnings("WeakerAccess") public void drawAllStickers(Canvas canvas) {
        for (Sticker sticker : _stickers) {
            sticker.draw(canvas, null);
        }
    }

    public void setActionConfigs(ActionIconConfigs actionConfigs) {
        _actionConfigs = actionConfigs;
    }

    /**
     * Throws unless setActionConfigs was called; a null sticker is ignored. The new sticker gets
     * its border paint, is centred at its initial scale, goes to the top of the list and becomes
     * the selection.
     */
    public void addStickerAndPosition(Sticker sticker) {
        if (_actionConfigs == null) {
            throw new RuntimeException(
                    "NullActionIconConfigsException, you should call setActionConfigs(ActionIconConfigs) first.");
        }
        if (sticker != null) {
            initStickerBorder(sticker);
            initialTranslateAndScale(sticker);
            _stickers.add(sticker);
            selectStickerAndUpdates(sticker);
        }
    }

    private void initStickerBorder(Sticker sticker) {
        if (_actionConfigs == null) {
            return;
        }

        // Stroke width and colour come from resource ids held by the action configs, resolved
        // against this view's resources.
        int strokeSize = getResources().getDimensionPixelSize(_actionConfigs.getStrokeSizeRes());
        @SuppressWarnings("UnnecessaryLocalVariable")
        Paint paint = new Paint();
        paint.setStrokeWidth(strokeSize);
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(getContext(), _actionConfigs.getStrokeColorRes()));
        sticker.setBorderPaint(paint);
    }

    private void initialTranslateAndScale(Sticker sticker) {
        sticker.moveToCanvasCenter();
        sticker.getLayer().setScale(sticker.getLayer().initialScale());
    }

    /**
     * Same as selectSticker except that it does not reorder the list; a just-added sticker is
     * already last.
     */
    private void selectStickerAndUpdates(Sticker sticker) {
        if (_selectedSticker != null) {
            _selectedSticker.setSelected(false);
        }
        if (sticker != null) {
            sticker.setSelected(true);
        }
        _selectedSticker = sticker;
        invalidate();
    }

    /**
     * Does nothing without a selection; the sticker is released and the selection cleared only if
     * it was actually in the list.
     */
    @SuppressWarnings("WeakerAccess") public void deletedSelectedSticker() {
        if (_selectedSticker == null) {
            return;
        }

        if (_stickers.remove(this._selectedSticker)) {
            _selectedSticker.release();
            _selectedSticker = null;
            invalidate();
        }
    }

    private void updateUI() {
        invalidate();
    }

    /** 找出指定位置的StickerView */
    private Sticker findStickerAtPoint(float pointX, float pointY) {
        Sticker target = null;
        final PointF testPoint = new PointF(pointX, pointY);

        // Walks from the end so the topmost sticker containing the point wins; returns null when
        // none does.
        for (int i = _stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = _stickers.get(i);
            if (sticker.pointInLayerRect(testPoint)) {
                target = sticker;
                break;
            }
        }
        return target;
    }

    public void unselectSticker() {
        if (null != this._selectedSticker) {
            this.selectSticker(null);
        }
    }

    /**
     * Clears the selection first so no sticker is in the selected state while drawing. Renders
     * only the stickers, not child views, on white at the view's current size; Bitmap.createBitmap
     * throws if width or height is zero, as before layout.
     */
    @SuppressWarnings("WeakerAccess") public Bitmap getThumbnailImage() {
        unselectSticker();
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        drawAllStickers(canvas);
        return bitmap;
    }

    /**
     * Releases every sticker but leaves them in the list.
     */
    public void release() {
        for (Sticker sticker : _stickers) {
            sticker.release();
        }
    }

    private void updateSelectionOnTap(MotionEvent ev) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        Sticker sticker = findStickerAtPoint(ev.getX(), ev.getY());
        selectSticker(sticker);
    }

    /**
     * Deselects the old sticker, selects the new one (null clears), and moves it to the end of the
     * list so it draws on top and wins later hit tests; for example [A, B, C] with A selected
     * becomes [B, C, A].
     */
    private void selectSticker(Sticker sticker) {
        if (_selectedSticker != null) {
            _selectedSticker.setSelected(false);
        }
        if (sticker != null) {
            sticker.setSelected(true);
        }
        _selectedSticker = sticker;

        if (sticker != null && _stickers.remove(sticker)) {
            _stickers.add(sticker);
        }

        invalidate();
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        /**
         * Drags the selected sticker by the focus delta; redraws only when actionMoving reports a
         * change.
         */
        @Override public boolean onMove(MoveGestureDetector detector) {
            if (_inStickerRange) {
                PointF delta = detector.getFocusDelta();
                if (_selectedSticker.actionMoving(delta)) updateUI();
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override public boolean onScale(ScaleGestureDetector detector) {
            if (_inStickerRange) {
                float scaleFactor = detector.getScaleFactor();
                // Passes the change relative to 1: a factor of 1.1 gives 0.1 and 0.95 gives -0.05.
                _selectedSticker.getLayer().postScale(scaleFactor - 1f);
                updateUI();
            }
            return true;
        }

    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {

        @Override public boolean onRotate(RotateGestureDetector detector) {
            if (_inStickerRange) {
                // The detector's rotation delta is negated before being applied to the layer.
                _selectedSticker.getLayer().postRotate(-detector.getRotationDegreesDelta());
                updateUI();
            }
            return true;
        }
    }

    private class TapsListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A tap re-runs the hit test, selecting and raising the topmost sticker under the finger,
         * or clearing the selection on empty space.
         */
        @Override public boolean onSingleTapUp(MotionEvent e) {
            updateSelectionOnTap(e);
            return true;
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean onActionRotate(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // This ACTION_DOWN already passed the same handle test in the touch listener;
                // touchDownBegan starts the drag on the selected sticker.
                _inActionRotate = _actionConfigs.isActionResizeAndRotate(event, _selectedSticker);
                if (_inActionRotate) {
                    _selectedSticker.touchDownBegan(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Each move applies rotation and then resize to the same event before redrawing;
                // up or cancel ends the mode.
                if (_inActionRotate) {
                    _selectedSticker.actionRotation(event);
                    _selectedSticker.actionResize(event);
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _inActionRotate = false;
                break;
        }

        return true;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean onActionRemove(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                _inActionRemove = _actionConfigs.isActionRemove(event, _selectedSticker);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Deletes only when both the down and the up or cancel land on the remove handle,
                // so sliding off the handle before lifting abandons the delete.
                if (_inActionRemove && _actionConfigs.isActionRemove(event, _selectedSticker)) {
                    deletedSelectedSticker();
                }
                _inActionRemove = false;
                break;
        }

        return true;
    }

    private final View.OnTouchListener _onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = MotionEventCompat.getActionMasked(event);
            // A handle hit keeps the current selection; otherwise a touch inside the selected
            // sticker keeps it, and any other touch reselects the topmost sticker at that point or
            // clears the selection.
            if (action == MotionEvent.ACTION_DOWN) {
                _inActionRotate = _actionConfigs.isActionResizeAndRotate(event, _selectedSticker);
                _inActionRemove = _actionConfigs.isActionRemove(event, _selectedSticker);
                boolean out = !(_inActionRotate || _inActionRemove);
                if (out && _selectedSticker != null) {
                    out = !_selectedSticker.pointInLayerRect(new PointF(event.getX(), event.getY()));
                }
                if (out) {
                    Sticker sticker = findStickerAtPoint(event.getX(), event.getY());
                    selectSticker(sticker);
                }
                _inStickerRange = (_selectedSticker != null);
            }

            // Remove takes priority over rotate; with neither, every detector sees the event so
            // move, pinch, twist and tap can act together.
            if (_inActionRemove) {
                onActionRemove(event);
            }
            else if (_inActionRotate) {
                onActionRotate(event);
            }
            else {
                _moveGestureDetector.onTouchEvent(event);
                _scaleGestureDetector.onTouchEvent(event);
                _rotateGestureDetector.onTouchEvent(event);
                _gestureDetectorCompat.onTouchEvent(event);
            }

            // Returning false on ACTION_DOWN when nothing is selected means Android sends no
            // further events of that gesture to this listener.
            return _selectedSticker != null;
        }
    };

    public interface Constants {

        /**
         * Fraction of full opacity used for the selected-sticker overlay.
         */
        float SELECTED_LAYER_ALPHA = 0.15f;
    }
}
