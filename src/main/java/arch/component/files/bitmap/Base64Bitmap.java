/*
 * Turns an inline PNG data string into a Bitmap. The prefix check tells callers which strings
 * belong here; the converter strips the prefix, Base64-decodes the rest and lets BitmapFactory
 * decode the bytes. It then optionally rescales the bitmap to fit a square box.
 */
package arch.component.files.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

/**
 * Inline PNG images given as "data:image/png;base64,..." strings.
 */
public class Base64Bitmap {

    private static final String IMAGE_BASE64_PREFIX = "data:image/png;base64,";

    public static boolean isBase64Image(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(IMAGE_BASE64_PREFIX);
    }

    /**
     * Decodes the image and fits it into size x size, aspect kept; a non-positive size keeps the
     * decoded size. Returns null when the data is no image.
     */
    public static Bitmap convertBase64Image(String base64ImageString, float size) {
        String urlString = base64ImageString.replace(IMAGE_BASE64_PREFIX, "");
        byte[] decodedString = Base64.decode(urlString, Base64.DEFAULT);
        if (decodedString == null) {
            return null;
        }
        Bitmap result = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        if (result != null && size > 0) {
            result = scaleToSize(result, size);
        }
        return result;
    }

    private static Bitmap scaleToSize(Bitmap image, float size) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width == 0 || height == 0) {
            return image;
        }
        // The smaller ratio makes the longer side equal size: a 200x100 image with size 50 gives
        // rate 0.25 and so 50x25.
        float rate = Math.min(size / width, size / height);
        // Math.max keeps a very thin side from rounding to 0, which createScaledBitmap rejects:
        // 1000x1 at size 10 gives 10x1 instead of 10x0.
        Bitmap result = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(width * rate)),
                Math.max(1, Math.round(height * rate)), false);
        // createScaledBitmap hands back the source object when the size is unchanged, so recycling
        // it then would return a dead bitmap.
        if (image != result) {
            image.recycle();
        }
        return result;
    }
}
