/*
 * Draws a bitmap as a sticker. The constructor picks the base scale and the layer's scale limits
 * from how the bitmap compares to the canvas. It also fills srcPoints with the bitmap's corner
 * outline, which Sticker maps to draw the selection frame, place the action icons and hit-test
 * touches. drawThumbnail works on its own: it fits the whole bitmap, keeping its aspect ratio,
 * inside the canvas less the padding on each side.
 */
package shadow.activenetwork.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageSticker extends Sticker {

    private final Bitmap _bitmap;
    private int _padding = 0;
    public ImageSticker(Bitmap bitmap, int canvasWidth, int canvasHeight, int padding) {
        super(canvasWidth, canvasHeight);
        _bitmap = bitmap;
        _padding = padding;
        float bw = _bitmap.getWidth();
        float bh = _bitmap.getHeight();
        // Half the diagonal: a 300 by 400 bitmap gives 250.
        _halfDiagonalLength = Math.hypot(bw, bh) / 2;

        // Depends on _canvasWidth, _canvasHeight and _layer, which the super constructor has
        // already set.
        setScales(bw, bh);

        //Important for DrawLines...
        srcPoints[0] = 0; srcPoints[1] = 0;
        srcPoints[2] = bw; srcPoints[3] = 0;
        srcPoints[4] = bw; srcPoints[5] = bh;
        srcPoints[6] = 0; srcPoints[7] = bh;
        // The fifth point repeats the first, so the outline closes when drawLines reads pairs from
        // offset 2.
        srcPoints[8] = 0; srcPoints[9] = 0;
    }

    /**
     * For a bitmap that fits the canvas, the base scale is 1 and the maximum is the larger of the
     * fit scale and 2. On a 1000 by 800 canvas, a 200 by 100 bitmap gives min(5, 8) = 5, so the
     * maximum is 5; a 800 by 700 bitmap gives about 1.14, so the maximum is 2.
     */
    protected void setScales(float bw, float bh) {
        if(bw > _canvasWidth || bh > _canvasHeight) {
            setBigImageScales(bw, bh);
        } else {
            _holyScale = Limit.INIT_SCALE_RATE;
            _layer.setMinScale(Limit.MIN_SCALE_RATE);
            float sW = _canvasWidth / bw;
            float sH = _canvasHeight / bh;
            sW = Math.min(sW, sH);
            sW = Math.max(sW, Limit.MAX_SCALE_RATE);
            _layer.setMaxScale(sW);
            _layer.setInitScale(_holyScale);
        }
    }

    /**
     * An oversized bitmap is shrunk to fit. On a 1000 by 800 canvas, a 2000 by 1000 bitmap gives
     * min(0.5, 0.8) = 0.5, so the base matrix draws it at 1000 by 500.
     */
    private void setBigImageScales(float bw, float bh) {
        float sW = _canvasWidth / bw;
        float sH = _canvasHeight / bh;
        float scale = Math.min(sW, sH);
        _holyScale = Limit.INIT_SCALE_RATE * scale;
        _layer.setInitScale(_holyScale);
        _layer.setMinScale(Limit.MIN_SCALE_RATE);
        _layer.setMaxScale(Limit.MAX_SCALE_RATE);
    }

    @Override
    public void drawThumbnail(Canvas c) {
        // The side whose size relative to the canvas is larger fills the canvas less twice the
        // padding, and the other side follows from the aspect ratio. Canvas 200 by 100, padding
        // 10, bitmap 400 by 100: destWidth 180 and destHeight 45.
        float ratio = (float)_bitmap.getWidth()/(float)_bitmap.getHeight();

        float destWidth, destHeight;
        float ratioWidth = _bitmap.getWidth()/(float)_canvasWidth;
        float ratioHeight = _bitmap.getHeight()/(float)_canvasHeight;
        if(ratioWidth > ratioHeight) {
            destWidth = _canvasWidth - _padding *2;
            destHeight = destWidth/ratio;
        } else {
            destHeight = _canvasHeight - _padding *2;
            destWidth = destHeight*ratio;
        }

        Rect src = new Rect();
        src.set(0, 0, _bitmap.getWidth(), _bitmap.getHeight());

        Rect dest = new Rect();
        // The cast applies before the halving. In the example above, pl = 10 and pt = 55 / 2 = 27,
        // so dest is (10, 27, 190, 73).
        int pl = (int)(_canvasWidth - destWidth)/2;
        int pt = (int)(_canvasHeight - destHeight)/2;
        dest.set(pl, pt, _canvasWidth -pl, _canvasHeight -pt);

        c.drawBitmap(_bitmap, src, dest, null);
    }

    @Override public int getWidth() {
        return _bitmap.getWidth();
    }

    @Override public int getHeight() {
        return _bitmap.getHeight();
    }

    /**
     * _matrix has just been rebuilt by updateMatrix in Sticker.draw.
     */
    @Override protected void drawContent(Canvas c, Paint paint) {
        c.drawBitmap(_bitmap, _matrix, paint);
    }

    @Override public void release() {
        if(!_bitmap.isRecycled()) {
            _bitmap.recycle();
        }
    }

    private interface Limit {
        float MAX_SCALE_RATE = 2f;
        float MIN_SCALE_RATE = 0.3f;
        float INIT_SCALE_RATE = 1f;
    }
}
