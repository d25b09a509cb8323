// Stand-in for com.camerakit.CameraKitView (CameraKit Android, not served; a camera is a device this
// host lacks): a plain view that keeps the flash and facing it is given, and whose capture hands
// back a small JPEG it makes itself (a grey frame) instead of a camera picture.
package com.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

public class CameraKitView extends FrameLayout {

    private static final int FRAME_WIDTH = 64;
    private static final int FRAME_HEIGHT = 48;
    private static final int JPEG_QUALITY = 90;

    public interface ImageCallback {
        void onImage(CameraKitView view, byte[] jpeg);
    }

    private int mFlash;
    private int mFacing;

    public CameraKitView(Context context) {
        super(context);
    }

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFlash(int flash) {
        mFlash = flash;
    }

    public int getFlash() {
        return mFlash;
    }

    /** 0 is the back camera, 1 the front camera. */
    public void setFacing(int facing) {
        mFacing = facing;
    }

    public int getFacing() {
        return mFacing;
    }

    /**
     * Always answers at once with a 64x48 grey JPEG, unlike CameraKit, which returns the camera's
     * photo.
     */
    public void captureImage(ImageCallback callback) {
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        frame.recycle();
        callback.onImage(this, jpeg.toByteArray());
    }
}
