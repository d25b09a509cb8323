/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif 1.2.28), which is served
 * but cannot run here: it decodes through a native library that exists only for Android devices.
 * This one decodes the GIF's first frame with BitmapFactory and draws it still, scaled to its
 * bounds; the loop count is kept but no animation runs. A missing or undecodable file throws
 * IOException, as the library does.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {

    private final Bitmap mFrame;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int mLoopCount;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(assets.open(assetName));
    }

    public GifDrawable(File file) throws IOException {
        this(new FileInputStream(file));
    }

    private GifDrawable(InputStream in) throws IOException {
        try (InputStream stream = in) {
            mFrame = BitmapFactory.decodeStream(stream);
        }
        if (mFrame == null) {
            throw new IOException("not an image");
        }
    }

    public void setLoopCount(int loopCount) {
        mLoopCount = loopCount;
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mFrame, null, getBounds(), mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
