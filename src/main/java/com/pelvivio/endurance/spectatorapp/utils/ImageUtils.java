/*
 * Static bitmap helpers: stacking, overlaying and cropping bitmaps, snapshotting views, scaling,
 * drawing circular avatars, decoding base64 data URIs, saving and copying image files, listing
 * device images, and loading images or the splash GIF into views. Many bitmap-producing methods
 * draw into a new ARGB_8888 canvas and then recycle the bitmaps they were given, so a caller
 * should treat an input bitmap as consumed. Finisher photos are read, saved and copied through one
 * file name built from the event and participant ids and resolved to a path by StorageUtils.
 * loadImage decodes base64 data URIs locally and sends every other URL through a Picasso request
 * from FileManager.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import arch.component.logger.MobileLog;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.SplashActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Two %s slots, filled in order with the event id and the participant id by
     * getFinisherPhotoFileName.
     */
    private final static String FINISHER_PHOTO_FILE_NAME = "finisher_photo_e_%s_p_%s.png";
    /**
     * Only a PNG data URI with exactly this prefix counts as a base64 image in isBase64Image and
     * decodeBase64.
     */
    private final static String IMAGE_BASE64_PREFIX = "data:image/png;base64,";
    private final static String DEFAULT_SPLASH_GIF = "splash.gif";
    /**
     * PNG and JPG are matched case-insensitively against the text after the last dot of a file
     * name in getImageList.
     */
    private static final String PNG = "png";
    private static final String JPG = "jpg";

    // Alpha applied to the mask colour.
    private static final int MASK_ALPHA = 160;

    /**
     * Draws bitmap2 over bitmap1 at the given vertical offset, on a canvas the size of bitmap1.
     * bitmap1 is always recycled after drawing. bitmap2 is drawn and recycled only if its bottom
     * edge (height plus offset) lies above bitmap1's bottom; otherwise the result is a copy of
     * bitmap1 alone and bitmap2 is left untouched.
     */
    public static Bitmap combineBitmaps(Bitmap bitmap1, Bitmap bitmap2, float offsetY) {
        final float top1 = 0, left1 = 0;
        final float top2 = offsetY, left2 = 0;

        Bitmap bmOverlay = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap1, left1, top1, paint);
        bitmap1.recycle();
        if (bitmap2.getHeight() + offsetY < bitmap1.getHeight()) {
            canvas.drawBitmap(bitmap2, left2, top2, paint);
            bitmap2.recycle();
        }
        return bmOverlay;
    }

    /**
     * Stacks the bitmaps vertically, left-aligned, in argument order; the canvas is as wide as the
     * widest and as tall as all heights summed, so narrower bitmaps leave a transparent strip on
     * the right. A single argument is returned as is, neither copied nor recycled.
     */
    public static Bitmap combineListBitmaps(Bitmap... list) {
        if (list == null || list.length == 0) {
            return null;
        }
        if (list.length == 1) {
            return list[0];
        }

        int maxWidth = 0;
        int totalHeight = 0;
        // Null entries are skipped both here and when drawing, so they add no height. If every
        // entry is null, the width stays 0 and createBitmap throws IllegalArgumentException.
        for (Bitmap item : list) {
            if (item != null) {
                maxWidth = Math.max(maxWidth, item.getWidth());
                totalHeight += item.getHeight();
            }
        }
        Bitmap combinedBitmap = Bitmap.createBitmap(maxWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);
        Paint paint = new Paint();
        int top = 0;
        for (Bitmap item : list) {
            if (item != null) {
                canvas.drawBitmap(item, 0, top, paint);
                top += item.getHeight();
                // Each drawn input is recycled, so the caller keeps only the combined bitmap.
                item.recycle();
            }
        }
        return combinedBitmap;
    }

    /**
     * Draws every bitmap at the origin on a canvas of the largest width and largest height, so
     * later arguments cover earlier ones where they overlap; inputs are recycled after drawing and
     * a single argument is returned unchanged.
     */
    public static Bitmap combineOverlapBitmaps(Bitmap... list) {
        if (list == null || list.length == 0) {
            return null;
        }
        if (list.length == 1) {
            return list[0];
        }

        int maxWidth = 0;
        int maxHeight = 0;
        for (Bitmap item : list) {
            if (item != null) {
                maxWidth = Math.max(maxWidth, item.getWidth());
                maxHeight = Math.max(maxHeight, item.getHeight());
            }
        }
        Bitmap combinedBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);
        Paint paint = new Paint();
        for (Bitmap item : list) {
            if (item != null) {
                canvas.drawBitmap(item, 0, 0, paint);
                item.recycle();
            }
        }
        return combinedBitmap;
    }

    public static Bitmap snapshotView(View view) {
        return snapshotView(view, 0);
    }

    public static Bitmap snapshotView(View view, int paddingVertical) {
        return snapshotView(view, paddingVertical, paddingVertical);
    }

    public static Bitmap snapshotView(View view, int paddingVertical, int paddingHorizontal) {
        return snapshotView(view, paddingVertical, paddingHorizontal, paddingVertical, paddingHorizontal);
    }

    /**
     * Renders the view into a bitmap of its measured size, then crops the given paddings off each
     * side. A view with a measured width or height of 0 (for example, one not yet laid out) yields
     * null.
     */
    public static Bitmap snapshotView(View view, int paddingTop, int paddingRight, int paddingBottom, int paddingLeft) {
        if (view == null) {
            return null;
        }

        Bitmap viewBitmap = null;
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width != 0 && height != 0) {
            viewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(viewBitmap);

            // The background drawable, or plain white when there is none, is painted first so
            // transparent areas of the view are not left transparent in the snapshot.
            Drawable backgroundDrawable = view.getBackground();
            if (backgroundDrawable != null) {
                backgroundDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }

            view.draw(canvas);
            // Cropping runs only when at least one padding is positive; negative paddings alone
            // leave the full bitmap.
            if (paddingTop > 0 || paddingRight > 0 || paddingBottom > 0 || paddingLeft > 0) {
                viewBitmap = cutBitmapPadding(viewBitmap, paddingTop, paddingRight, paddingBottom, paddingLeft);
            }
        }
        return viewBitmap;
    }

    /**
     * To remove the padding space around the final result of the view bitmap
     *
     * @param viewBitmap  The view bitmap which to be cropped
     */
    private static Bitmap cutBitmapPadding(Bitmap viewBitmap, int paddingTop, int paddingRight, int paddingBottom,
                                           int paddingLeft) {
        // Example: a 300x200 bitmap with 10 px on every side gives 280x180, drawn at (-10, -10) so
        // the top-left padding falls outside the canvas. If the paddings reach or exceed a side,
        // the computed size is not positive and createBitmap throws.
        Bitmap cutViewBitmap = Bitmap.createBitmap(viewBitmap.getWidth() - paddingLeft - paddingRight, viewBitmap.getHeight()
                - paddingTop - paddingBottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutViewBitmap);
        canvas.drawBitmap(viewBitmap, -paddingLeft, -paddingTop, new Paint());
        // The source is recycled, so the caller must use only the returned bitmap.
        viewBitmap.recycle();
        return cutViewBitmap;
    }

    /**
     * Round-trips the bitmap through JPEG at the given quality (0 to 100) and returns the decoded
     * result, so the output carries JPEG artefacts and no alpha channel. The input is recycled
     * only when compression reports success.
     */
    public static Bitmap compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap newBitmap = null;
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)) {
            bitmap.recycle();
        }
        ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(baos.toByteArray());
        newBitmap = BitmapFactory.decodeStream(byteArrayInput);
        try {
            baos.close();
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
        return newBitmap;
    }

    /**
     * Queries MediaStore for external images, newest first by DATE_ADDED, and returns the file
     * path from the DATA column of each row.
     */
    public static List<String> getImagesPathList(Context context) {
        List<String> listOfAllImages = new ArrayList<String>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_ADDED
                + " DESC");
        int indexData = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        // The result is discarded; the call only makes the query fail with
        // IllegalArgumentException when the bucket-name column is absent.
        cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            String absolutePathOfImage = cursor.getString(indexData);
            listOfAllImages.add(absolutePathOfImage);
        }
        cursor.close();
        return listOfAllImages;
    }

    /**
     * Camera-folder images come before Pictures-folder images; each folder's list is reversed
     * separately, not merged and sorted.
     */
    public static List<String> getCameraImageList() {
        List<String> imageList = new ArrayList<String>();
        imageList.addAll(getImageList(StorageUtils.getCameraFolder()));
        imageList.addAll(getImageList(StorageUtils.getPicturesFolder()));
        return imageList;
    }

    /**
     * Returns absolute paths of regular files ending in .jpg or .png (any case) directly inside
     * the folder; subfolders are not searched. A null, missing or non-directory folder gives an
     * empty list.
     */
    private static List<String> getImageList(File folder) {
        List<String> imgList = new ArrayList<String>();

        if (folder != null && folder.exists() && folder.isDirectory()) {
            File[] imageFiles = folder.listFiles();
            String fileName = "";
            String fileExt = "";

            if (imageFiles != null && imageFiles.length != 0) {
                for (final File file : imageFiles) {
                    fileName = file.getName();
                    // For a name without a dot, lastIndexOf returns -1, so the whole name is
                    // compared as the extension and such a file never matches.
                    fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
                    if (file.isFile() && (JPG.equalsIgnoreCase(fileExt) || PNG.equalsIgnoreCase(fileExt))) {
                        imgList.add(file.getAbsolutePath());
                    }
                }
            }
        }

        // reverse the listing order
        Collections.reverse(imgList);
        return imgList;
    }

    /**
     * Adds a copy of an existing file to the MediaStore image collection, with the file name as
     * title and a description naming the app; a null or missing file is ignored.
     */
    public static void registerImage(final File imageFile, Context context) throws FileNotFoundException {
        if (imageFile != null && imageFile.exists()) {
            String imagePath = imageFile.getPath();
            String imageName = imageFile.getName();
            String desc = "From " + context.getString(R.string.app_name);
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, imageName, desc);
            Log.d(TAG, url + " is registered.");
        }
    }

    /**
     * Decodes the stored finisher photo and scales it so its longer side equals size, keeping the
     * aspect ratio. Example: 800x600 with size 200 gives 200x150, since 600*200/800 = 150; a
     * square photo takes the else branch and becomes size x size. Returns null when the file
     * cannot be decoded.
     */
    public static Bitmap getPrivateFinisherPhoto(Context context, int size, String eventId, String participantId) {
        File file = getPrivateFinisherPhotoFile(context, eventId, participantId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (image == null) {
            return null;
        }

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int targetWidth = size;
        int targetHeight = size;

        if (imageWidth > imageHeight) {
            // horizontal photo
            targetHeight = imageHeight * targetWidth / imageWidth;
        } else {
            // vertical photo
            targetWidth = imageWidth * targetHeight / imageHeight;
        }
        // The full-size decoded bitmap is not recycled here.
        return Bitmap.createScaledBitmap(image, targetWidth, targetHeight, false);
    }

    /**
     * Copies the private finisher photo to a new media output file from StorageUtils and returns
     * the copy's Uri, or null when copying fails.
     */
    public static Uri copyFinisherPhoto(Context context, String eventKey, String eventParticipantKey) {
        return copyImage(getPrivateFinisherPhotoFile(context, eventKey, eventParticipantKey), StorageUtils
                .getOutputMediaFile(context));
    }

    /**
     * Streams the source into the destination in 8 KB chunks; FileOutputStream truncates an
     * existing destination. Any IOException while opening or copying makes the result null, while
     * errors on close are only logged and do not change the result.
     */
    public static Uri copyImage(File srcImage, File destImage) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        Uri resultUri = null;
        boolean isError = false;

        try {
            inputStream = new FileInputStream(srcImage);
            outputStream = new FileOutputStream(destImage);
            byte[] bytes = new byte[8192];
            int length = 0;
            while ((length = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, length);
            }
        } catch (IOException e) {
            isError = true;
            Log.e(TAG, "IOException", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Must not throw exception
                    Log.e(TAG, "IOException", e);
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    // Must not throw exception
                    Log.e(TAG, "IOException", e);
                }
            }
        }

        if (!isError) {
            resultUri = Uri.fromFile(destImage);
        }
        return resultUri;
    }

    /**
     * Writes the bitmap as PNG to the private photo path for imageName; null image or null path
     * gives null.
     */
    public static Uri saveImage(Context context, Bitmap image, String imageName) throws Exception {
        if (image == null) {
            return null;
        }

        File imageFile = getPrivatePhotoFile(context, imageName);
        if (imageFile == null) {
            return null;
        }

        return saveImage(image, imageFile);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a new media output file. Unlike the File
     * overload, stream errors propagate to the caller, and a null image or output file gives null.
     */
    public static Uri saveImage(Bitmap image, Context context) throws Exception {
        if (image == null) {
            return null;
        }

        File imageFile = StorageUtils.getOutputMediaFile(context);
        if (imageFile == null) {
            return null;
        }

        FileOutputStream fos = new FileOutputStream(imageFile);
        image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
        return Uri.fromFile(imageFile);
    }

    /**
     * Writes the bitmap as PNG (the quality argument is ignored for PNG) and closes the stream in
     * finally; write errors are logged rather than thrown.
     */
    public static Uri saveImage(Bitmap image, File imageFile) {
        if (image == null || imageFile == null) {
            return null;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    // Must not throw exception
                    Log.e(TAG, "IOException", e);
                }
            }
        }

        return Uri.fromFile(imageFile);
    }

    /**
     * An existing photo for the same event and participant is deleted before writing, so the new
     * image replaces it.
     */
    public static Uri saveFinisherPhoto(Context context, Bitmap image, String eventId, String participantId) {
        File imageFile = getPrivateFinisherPhotoFile(context, eventId, participantId);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        return saveImage(image, imageFile);
    }

    public static File getPrivateFinisherPhotoFile(Context context, String eventId, String participantId) {
        return getPrivatePhotoFile(context, getFinisherPhotoFileName(eventId, participantId));
    }

    /**
     * Returns true when there is nothing to delete (null or missing file), so false means only
     * that an existing file could not be removed.
     */
    public static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            return file.delete();
        }
        return true;
    }

    private static File getPrivatePhotoFile(Context context, String fileName) {
        return StorageUtils.getFinisherPhotoPath(context, fileName);
    }

    /**
     * Example: event id "42" with an empty or null participant id gives
     * "finisher_photo_e_42_p_empty.png". Locale.US keeps the formatting independent of the device
     * locale; a null event id is written as "null" by String.format.
     */
    private static String getFinisherPhotoFileName(String eventId, String participantId) {
        String pid = TextUtils.isEmpty(participantId) ? "empty" : participantId;
        return String.format(Locale.US, FINISHER_PHOTO_FILE_NAME, eventId, pid);
    }

    public static Bitmap scaleByRate(Bitmap image, float rate) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // Sizes are rounded, so 0.25 on a 10 px side gives 3 px, not 2 px; a side never drops to
        // 0 px, which createScaledBitmap rejects.
        int targetWidth = Math.max(1, Math.round(imageWidth * rate));
        int targetHeight = Math.max(1, Math.round(imageHeight * rate));
        Bitmap result = Bitmap.createScaledBitmap(image, targetWidth, targetHeight, false);
        // createScaledBitmap can return the same instance when the size does not change, so the
        // input is recycled only when a new bitmap was produced.
        if (image != result) {
            image.recycle();
        }
        return result;
    }

    public static Bitmap scaleToSize(Bitmap image, float size) {
        return scaleToSize(image, size, size);
    }

    /**
     * Scales to fit inside sizeX by sizeY while keeping the aspect ratio. Example: a 400x200 image
     * with size 100 gets rate min(100/400, 100/200) = 0.25 and becomes 100x50.
     */
    public static Bitmap scaleToSize(Bitmap image, float sizeX, float sizeY) {
        return scaleByRate(image, calculateRate(image, sizeX, sizeY));
    }

    private static float calculateRate(int srcWidth, int srcHeight, float targetX, float targetY) {
        // Any zero dimension gives rate 0, which scaleByRate turns into a 1x1 bitmap through its
        // lower bound of 1 px.
        if (targetX == 0 || targetY == 0 || srcWidth == 0 || srcHeight == 0) {
            return 0;
        }
        return Math.min(targetX / srcWidth, targetY / srcHeight);
    }

    private static float calculateRate(Bitmap image, float sizeX, float sizeY) {
        return calculateRate(image.getWidth(), image.getHeight(), sizeX, sizeY);
    }

    public static boolean isBase64Image(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(IMAGE_BASE64_PREFIX);
    }

    /**
     * Strips every occurrence of the PNG data-URI prefix and decodes the rest; no prefix check is
     * made, so bare base64 is accepted too. Base64.decode throws IllegalArgumentException on
     * malformed input, and a null return means the bytes are not a decodable image.
     */
    public static Bitmap convertBase64Image(String base64ImageString) {
        String urlString = base64ImageString.replace(IMAGE_BASE64_PREFIX, "");
        byte[] decodedString = Base64.decode(urlString, Base64.DEFAULT);
        if (decodedString == null) {
            return null;
        }

        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Returns the raw decoded bytes, or null when the string lacks the PNG data-URI prefix.
     */
    public static byte[] decodeBase64(String base64ImageString) {
        if (!isBase64Image(base64ImageString)) {
            return null;
        }

        String urlString = base64ImageString.replace(IMAGE_BASE64_PREFIX, "");
        byte[] decodedString = Base64.decode(urlString, Base64.DEFAULT);
        return decodedString;
    }

    /**
     * A size of 0 or less skips scaling; otherwise the decoded bitmap is fitted within size x
     * size.
     */
    public static Bitmap convertBase64Image(String base64ImageString, float size) {
        Bitmap result = convertBase64Image(base64ImageString);
        if (size > 0 && result != null) {
            result = scaleToSize(result, size);
        }
        return result;
    }

    public static Bitmap buildCircleImage(Context context, Bitmap image) {
        return buildCircleImage(context, image, false);
    }

    /**
     * The border is a dp value equal to the image's half short side divided by 60, converted
     * through DensityUtils.dip2px; a 240 px image, for example, asks for 2.0 dp. Disabled images
     * use the disabled mask colour for both border and overlay; enabled ones use the theme colour
     * for the border.
     */
    public static Bitmap buildCircleImage(Context context, Bitmap image, boolean isDisabled) {
        float borderSize = DensityUtils.dip2px(context, Math.min(image.getWidth(), image.getHeight()) / 2.0f / 60.0f);
        int outterColor;
        int innerColor;

        if (isDisabled) {
            innerColor = context.getResources().getColor(R.color.disabled_mask_color);
            outterColor = innerColor;
        } else {
            outterColor = Color.WHITE;
            innerColor = Configuration.getThemeColor(context);
        }
        return buildCircleImage(image, borderSize, innerColor, outterColor, isDisabled);
    }

    /**
     * Center-crops the image to a square, fills a circle inset by the border width with the image
     * via a shader, strokes the border on that same circle, and, when disabled, covers the full
     * circle with a translucent mask. Example: 300x200 crops to 200x200 from x = 50, y = 0, with
     * radius 100.
     */
    private static Bitmap buildCircleImage(Bitmap image, float borderSize, int borderColor, int overlayBorderColor,
                                           boolean isDisabled) {
        if (image == null) {
            return image;
        }

        int minSize = Math.min(image.getWidth(), image.getHeight());
        int x = (image.getWidth() - minSize) / 2;
        int y = (image.getHeight() - minSize) / 2;
        Bitmap srcImage = Bitmap.createBitmap(image, x, y, minSize, minSize);
        // createBitmap may return the original when the crop covers it entirely, so the input is
        // recycled only when a separate cropped bitmap exists.
        if (srcImage != image) {
            image.recycle();
        }

        // draw image with a border
        Bitmap output = Bitmap.createBitmap(minSize, minSize, image.getConfig());
        Canvas canvas = new Canvas(output);

        Paint backgroundPaint = createBackgroundPaint(srcImage);
        float radius = minSize / 2f;
        float innerRadius = radius - borderSize;
        // The stroke is centred on innerRadius, so half of the border lies inside the image circle
        // and half between it and the outer edge.
        canvas.drawCircle(radius, radius, innerRadius, backgroundPaint);

        Paint borderPaint = createBorderPaint(borderColor, borderSize);
        canvas.drawCircle(radius, radius, innerRadius, borderPaint);

        if (isDisabled) {
            // White is treated as meaning no mask, so a disabled colour that resolves to white
            // draws no overlay.
            if (overlayBorderColor != Color.WHITE) {
                Paint overlayPaint = createMaskPaint(overlayBorderColor);
                canvas.drawCircle(radius, radius, radius, overlayPaint);
            }
        }

        // The cropped square was only needed by the shader while drawing; the returned output is
        // an independent bitmap.
        srcImage.recycle();
        return output;
    }

    private static Paint createBorderPaint(int color, float borderSize) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSize);
        return paint;
    }

    private static Paint createBackgroundPaint(Bitmap srcBitmap) {
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Creates a default mask paint for rendering a filter over an image.
     *
     * @param maskColor Color to mask over the image.
     * @return Paint to be used as a mask.
     */
    public static Paint createMaskPaint(int maskColor) {
        // The mask colour's own alpha is discarded and replaced by MASK_ALPHA, so any colour
        // passed in gives the same partial transparency.
        final int maskColorwithAlpha =
                Color.argb(MASK_ALPHA, Color.red(maskColor), Color.green(maskColor), Color.blue(maskColor));
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(maskColorwithAlpha);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static void loadImage(Context context, String url, Target target) {
        loadImage(context, url, target, 0);
    }

    /**
     * Base64 PNG data URIs are decoded and delivered synchronously on the calling thread with
     * LoadedFrom.MEMORY, calling onBitmapFailed(null, null) when decoding gives null. Other URLs
     * go through the RequestCreator from FileManager.loadUrl, with a ZoomTransform of size for
     * both sides when size is positive, and are delivered to the target by Picasso. A null context
     * or target, or an empty URL, produces no callback at all.
     */
    public static void loadImage(Context context, String url, Target target, float size) {
        if (context == null || TextUtils.isEmpty(url) || target == null) {
            return;
        }

        if (ImageUtils.isBase64Image(url)) {
            Bitmap bitmap = ImageUtils.convertBase64Image(url);
            if (size > 0 && bitmap != null) {
                bitmap = ImageUtils.scaleToSize(bitmap, size);
            }

            if (bitmap != null) {
                target.onBitmapLoaded(bitmap, Picasso.LoadedFrom.MEMORY);
            } else {
                target.onBitmapFailed(null, null);
            }
        } else {
            RequestCreator request = FileManager.loadUrl(url);
            if (size > 0) {
                request.transform(new ZoomTransform(size, size));
            }
            request.into(target);
        }
    }

    /**
     * Prefers a file named splash.png in the app's files directory, opened as a GIF, and otherwise
     * falls back to the bundled asset; either drawable is set to play once. IOException is logged
     * under SplashActivity and leaves the image view unchanged.
     */
    public static void loadSplashImage(Context context, ImageView splashLogo) {
        if (context == null || splashLogo == null)
            return;
        try {
            GifDrawable gifFromFile;
            File file = new File(context.getFilesDir(), "splash.png");

            // check if the splash image exists locally
            if (file.exists()) {
                gifFromFile = new GifDrawable(file);
            } else {
                gifFromFile =
                        ImageUtils.loadDefaultSplashImage(context);
            }
            // Play the splash GIF once
            gifFromFile.setLoopCount(1);
            splashLogo.setImageDrawable(gifFromFile);
        } catch (IOException e) {
            MobileLog.e(SplashActivity.class, "loadSplashImageError", e);
        }
    }

    /**
     * Opens the bundled splash GIF from assets and sets it to play once; returns null when the
     * asset cannot be read, after logging the error.
     */
    public static GifDrawable loadDefaultSplashImage(Context context) {
        GifDrawable drawableFromAsset = null;
        try {
            drawableFromAsset = new GifDrawable(context.getAssets(), ImageUtils.DEFAULT_SPLASH_GIF);

            // Show Default Splash Image From Assets as GIF
            drawableFromAsset.setLoopCount(1);

        } catch (IOException e) {
            MobileLog.e(SplashActivity.class, "loadDefaultSplashImageError", e);
        }
        return drawableFromAsset;
    }
}
