/*
 * Renders sticker content into an offscreen square bitmap whose side is the canvas width, then
 * draws that bitmap through the inherited matrix. The constructor stores the sizes, calls the
 * subclass hook initParams, builds the first bitmap via updateRunDataSticker, and finally sets the
 * layer's minimum, maximum and initial scale. Subclasses supply initParams and drawRunData.
 * drawRunData paints onto a transparent canvas that is reused when its size still matches. release
 * recycles both the rendered bitmap and the icon bitmap.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import shadow.activenetwork.font.FontProvider;
import shadow.activenetwork.sticker.Layer;
import shadow.activenetwork.sticker.Sticker;

/**
 * Sticker base
 */
public abstract class AbsRunDataSticker extends Sticker {
    /* 贴纸源文件 宽度 */
    protected int _width;
    /* 贴纸源文件 高度 */
    protected int _height;
    /**
     * Ratio of canvas width to source width, computed once in the constructor; e.g. canvas 1080
     * and width 540 give 2.0.
     */
    protected float _sizeAspect;
    /* 字体提供者 */
    protected FontProvider _fontProvider;
    /**
     * May be null when the short constructor is used; recycled in release, so it must not be
     * shared with anything still drawing it.
     */
    protected final Bitmap _iconBitmap;

    /**
     * Null until the first regeneration; getWidth and getHeight report 0 while it is null.
     */
    private Bitmap _bitmap;

    /**
     * No icon, and the source size equals the canvas size, so _sizeAspect is 1.
     */
    public AbsRunDataSticker(Layer layer, FontProvider fontProvider, int canvasWidth, int canvasHeight) {
        this(layer, fontProvider, null, canvasWidth, canvasHeight, canvasWidth, canvasHeight);
    }

    public AbsRunDataSticker(Layer layer, FontProvider fontProvider, Bitmap iconBmp, int canvasWidth, int canvasHeight, int width, int height) {
        // Order matters: initParams runs before the first drawRunData call, and setScales runs
        // last so its initial scale replaces the 0.4 set while regenerating.
        super(layer, canvasWidth, canvasHeight);
        _fontProvider = fontProvider;
        _iconBitmap = iconBmp;
        _width = width;
        _height = height;
        // The float cast avoids integer division; a width of zero gives Infinity rather than an
        // exception.
        _sizeAspect = (float) _canvasWidth / width;
        initParams();
        updateRunDataSticker(true);
        // Passing the canvas size itself makes every ratio collapse: min 0.2, max 2.0, initial
        // 0.5.
        setScales(_canvasWidth, _canvasHeight);
    }

    private void setScales(float w, float h) {
        //首先，无论屏幕怎么缩放，都要让可见内容宽是原数据20%~200%
        float minFixedByWidth = _canvasWidth * Limit.MIN_SCALE_RATE / w;
        // Both axes are computed so the looser bound wins: the smaller minimum and the larger
        // maximum.
        float minFixedByHeight = _canvasHeight * Limit.MIN_SCALE_RATE / h;
        float maxFixedByWidth = _canvasWidth * Limit.MAX_SCALE_RATE / w;
        float maxFixedByHeight = _canvasHeight * Limit.MAX_SCALE_RATE / h;
        float minScale = Math.min(minFixedByWidth, minFixedByHeight);
        float maxScale = Math.max(maxFixedByWidth, maxFixedByHeight);
        _layer.setMinScale(minScale);
        _layer.setMaxScale(maxScale);
        //初始缩放保证不会大于屏幕并且小于比例图片大小
        float scale = Math.min(_canvasWidth * Limit.INIT_SCALE_RATE / w, _canvasHeight * Limit.INIT_SCALE_RATE / h);
        // Second clamp keeps the scale proportional to the content size; e.g. w 540 on canvas 1080
        // gives min(1.0, 0.25) = 0.25.
        scale = Math.min(scale, Math.min(w * Limit.INIT_SCALE_RATE / _canvasWidth, h * Limit.INIT_SCALE_RATE / _canvasHeight));
        // Overwrites the _holyScale set in updateRunDataSticker and hands it to the layer as its
        // initial scale.
        _holyScale = scale;
        _layer.setInitScale(_holyScale);
    }

    @Override
    protected void drawContent(Canvas canvas, Paint drawingPaint) {
        if (_bitmap != null) {
            //具体参数见 updateRunDataSticker 方法
            canvas.drawBitmap(_bitmap, _matrix, drawingPaint);
        }
    }

    @Override
    public int getWidth() {
        // Reports the rendered bitmap size, which is always the canvas width, not _width.
        return (_bitmap == null) ? 0 : _bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return (_bitmap == null) ? 0 : _bitmap.getHeight();
    }

    //重新生成贴纸位图，并按位图大小设置源点
    private void updateRunDataSticker(boolean updatePosition) {
        // Captured before srcPoints are reset so the sticker can be moved back to the same centre
        // after its size changes.
        PointF center = absoluteCenter();

        // createBitmap may hand back the same instance it was given, which is why the recycle
        // check below compares identities.
        Bitmap newer = createBitmap(_bitmap);
        Bitmap old = _bitmap;
        // Only a replaced, still-live bitmap is recycled; recycling the reused instance would
        // leave nothing to draw.
        if (old != null && old != newer && !old.isRecycled()) {
            old.recycle();
        }
        _bitmap = newer;

        float w = _bitmap.getWidth();
        float h = _bitmap.getHeight();
        // The bitmap side equals the canvas width, so this is always 0.4.
        _holyScale = _canvasWidth * 0.4f / w;
        //设置为图片大小
        srcPoints[0] = 0.0f;
        // Ten values form five x,y pairs, (0,0) (w,0) (w,h) (0,h) and back to (0,0), closing the
        // outline.
        srcPoints[1] = 0.0f;
        srcPoints[2] = w;
        srcPoints[3] = 0.0f;
        srcPoints[4] = w;
        srcPoints[5] = h;
        srcPoints[6] = 0.0f;
        srcPoints[7] = h;
        srcPoints[8] = 0.0f;
        srcPoints[9] = 0.0f;

        // The constructor passes true.
        if (updatePosition) {
            moveCenterTo(center);
        }
    }

    private Bitmap createBitmap(Bitmap cache) {
        // The side comes from the canvas width alone, so the bitmap is square whatever _width and
        // _height are.
        int side = _canvasWidth;
        Bitmap result = cache;
        if (result == null || result.getWidth() != side || result.getHeight() != side) {
            result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        } else {
            // A reused bitmap is cleared so the previous drawing does not show through.
            result.eraseColor(Color.TRANSPARENT);
        }
        Canvas canvas = new Canvas(result);
        canvas.save();
        drawRunData(canvas);
        canvas.restore();
        return result;
    }

    @Override
    public void release() {
        // The isRecycled checks let release be called more than once without error.
        if (_bitmap != null && !_bitmap.isRecycled()) {
            _bitmap.recycle();
        }
        if (_iconBitmap != null && !_iconBitmap.isRecycled()) {
            _iconBitmap.recycle();
        }
    }

    /**
     * Called once from the constructor, before the first drawRunData.
     */
    protected abstract void initParams();

    /**
     * Called on each regeneration with a transparent square canvas of side _canvasWidth.
     */
    protected abstract void drawRunData(Canvas canvas);

    static void setFitFontTextSize(float rectW, float rectH, Paint paint,
                                   String text, float scale) {
        // The paint's current size is the base, so calling this twice on one paint compounds the
        // scale.
        float defaultTextSize = paint.getTextSize() * scale;
        paint.setTextSize(defaultTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float w = bounds.width() * 1.0f;
        float h = bounds.height() * 1.0f;
        // Shrinks only; e.g. size 40, text 200x30 in a 100x60 rect gives realW 20 and realH 80, so
        // 20 is chosen. Empty text gives zero bounds, Infinity here, and the scaled size is kept.
        float realW = rectW * defaultTextSize / w;
        float realH = rectH * defaultTextSize / h;
        paint.setTextSize(Math.min(defaultTextSize, Math.min(realW, realH)));
    }

    /**
     * Rates are fractions: 0.2 means 20 percent.
     */
    protected interface Limit {
        /**
         * Min scale, scale for image source size, percent
         */
        float MIN_SCALE_RATE = 0.2f;
        /**
         * Max scale, scale for image source size, percent
         */
        float MAX_SCALE_RATE = 2.0f;
        /**
         * Init scale, scale for image source size, percent
         */
        float INIT_SCALE_RATE = 0.5f;
    }
}
