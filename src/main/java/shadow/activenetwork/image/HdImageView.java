/*
 * Shows a zoomable, subsampled image whose rotation is fixed before loading: loadImage looks up
 * the orientation from the media store or the file's EXIF data, applies it, then starts loading
 * from the URI. Once the image is loaded, onImageLoaded sets the dpi zoom limits from the view and
 * screen widths and zooms out fully around the view's centre.
 */
package shadow.activenetwork.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * ImageView that uses SubsamplingScaleImageView
 */
public class HdImageView extends SubsamplingScaleImageView {
    private static final String TAG = "HdImageView";

    /**
     * The content branch of getExifOrientation checks this list but also rejects
     * ORIENTATION_USE_EXIF on its own, so only 0, 90, 180 and 270 are taken from the media store.
     */
    private static final List<Integer> VALID_ORIENTATIONS = Arrays.asList(0, 90, 180, 270, ORIENTATION_USE_EXIF);

    static final String FILE_SCHEME = "file:///";
    /**
     * Every asset path also starts with FILE_SCHEME, so the file branch must rule this prefix out
     * explicitly.
     */
    static final String ASSET_SCHEME = "file:///android_asset/";

    public HdImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public HdImageView(Context context) {
        this(context, null);
    }

    /**
     * The orientation lookup runs synchronously on the calling thread, including any content query
     * or EXIF read, before setImage is called.
     */
    public void loadImage(String url) {
        setOrientation(getExifOrientation(getContext(), url));
        setImage(ImageSource.uri(url));
    }

    @Override
    protected void onImageLoaded() {
        float midX = getWidth() / 2f;
        float midY = getHeight() / 2f;
        PointF center = new PointF(midX, midY);
        float desiredWidth = getWidth();
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float xdpi = getResources().getDisplayMetrics().xdpi;
        // Screen width in inches. A 1080 px screen at 420 xdpi gives about 2.57 in, so a 1080 px
        // wide view gives a ratio of 420, a maximum dpi of 420 and a minimum of 84.
        float originalWidth = screenWidth / xdpi;
        float ratio = desiredWidth / originalWidth;
        int max_dpi = (int) ratio; // max dpi is the downscale ratio we need to start with, from the original
        setMaximumDpi(max_dpi);
        setMinimumDpi((int) (max_dpi / 5f)); // 1/5th of ratio is the smallest dpi
        // getMinScale is read after the dpi limits are set, so the image starts fully zoomed out
        // within them, centred on the view's middle.
        setScaleAndCenter(getMinScale(), center);
    }

    /**
     * Returns 0 when nothing usable is found, including on unknown schemes, missing rows,
     * unsupported values or read failures, which are only logged.
     */
    private int getExifOrientation(Context context, String path) {
        int orientation = 0;
        // Content URIs hold no readable file path, so their orientation comes from the media
        // store's orientation column instead of from EXIF.
        if (path.startsWith("content")) {
            Cursor cursor = null;
            try {
                String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
                cursor = context.getContentResolver().query(Uri.parse(path), projection, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int mediaOrientation = cursor.getInt(0);
                    if (VALID_ORIENTATIONS.contains(mediaOrientation) && mediaOrientation != ORIENTATION_USE_EXIF) {
                        orientation = mediaOrientation;
                    } else {
                        Log.w(TAG, "Unsupported orientation: " + mediaOrientation);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Could not get orientation of image from media store");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (path.startsWith(FILE_SCHEME) && !path.startsWith(ASSET_SCHEME)) {
            try {
                // keep the leading slash of the absolute path
                ExifInterface exifInterface = new ExifInterface(path.substring(7));
                int exifRotation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (exifRotation == ExifInterface.ORIENTATION_NORMAL ||
                        exifRotation == ExifInterface.ORIENTATION_UNDEFINED) {
                    // No rotation
                } else {
                    if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) {
                        orientation = 90;
                    } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) {
                        orientation = 180;
                    } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) {
                        orientation = 270;
                    } else {
                        Log.w(TAG, "Unsupported EXIF orientation: " + exifRotation);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Could not get EXIF orientation of image");
            }
        } else {
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                int exifRotation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) {
                    orientation = 90;
                } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) {
                    orientation = 180;
                } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) {
                    orientation = 270;
                }
            } catch (IOException e) {
                Log.w(TAG, "Could not get EXIF orientation of image file");
            }
        }
        return orientation;
    }
}
