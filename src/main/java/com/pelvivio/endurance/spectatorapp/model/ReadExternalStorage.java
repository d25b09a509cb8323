/*
 * Lists image file paths on the device by querying the platform media store for the file-path
 * column of external images, sorted newest first. getCameraImageList is the null-tolerant entry
 * point that copies the query result into a fresh list. The class also holds helpers that walk a
 * directory tree for jpg and png files and that locate or create the shared Pictures and
 * DCIM/Camera folders, returning null when external storage is not mounted or a folder cannot be
 * created.
 */
package com.pelvivio.endurance.spectatorapp.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import arch.component.logger.MobileLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReadExternalStorage {

    private static final Class<ReadExternalStorage> TAG = ReadExternalStorage.class;

    private static final String CAMERA_FOLDER_NAME = "Camera";

    private static final String JPG = "jpg";
    private static final String PNG = "png";

    /**
     * Returns an empty list rather than null when the context is null.
     */
    public static List<String> getCameraImageList(Context mContext) {

        List<String> imagePaths = new ArrayList<>();

        if (mContext != null) {
            imagePaths.addAll(getAllImagesPath(mContext));
        }

        return imagePaths;
    }


    /**
     * Recurses into subfolders and keeps files whose text after the last dot is jpg or png in any
     * case; a name with no dot is compared whole. Each level reverses its own list after adding
     * nested results, so the final order depends on listFiles order and nesting.
     */
    private static List<String> getImageList(File dir) {

        List<String> imagePaths = new ArrayList<>();

        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return imagePaths;
        }

        File[] childes = dir.listFiles();
        if (childes == null || childes.length == 0) {
            return imagePaths;
        }
        for (File child : childes) {
            String name = child.getName();
            String suffix = name.substring(name.lastIndexOf(".") + 1);
            if (child.isDirectory()) {
                imagePaths.addAll(getImageList(child));
            } else if (child.isFile()
                    && (JPG.equalsIgnoreCase(suffix) || PNG.equalsIgnoreCase(suffix))) {
                imagePaths.add(child.getAbsolutePath());
            }
        }

        Collections.reverse(imagePaths);
        return imagePaths;
    }

    private static File getPicturesFolder() {
        if (!Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {
            return null;
        }
        File mediaFile = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!mediaFile.exists()) {
            if (!mediaFile.mkdirs()) {
                MobileLog.d(TAG, "failed to with directory: " + mediaFile.getPath());
                return null;
            }
        }
        return mediaFile;
    }


    private static File getCameraFolder() {
        if (!Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {
            return null;
        }
        File mediaFolder = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File mediaFile;
        mediaFile = new File(mediaFolder, CAMERA_FOLDER_NAME);
        if (!mediaFile.exists()) {
            if (!mediaFile.mkdirs()) {
                MobileLog.d(TAG, "failed to with directory: " + mediaFile.getPath());
                return null;
            }
        }
        return mediaFile;
    }


    /**
     * Returns the paths of all images in the external media store, newest first.
     */
    public static List<String> getAllImagesPath(Context context) {

        List<String> images = new ArrayList<String>();
        Uri uri;
        Cursor cursor;
        int columnIndex;

        String absolutePathOfImage;
        uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Images.Media.DATA };

        String orderBy;
        // Android 10 (API 29) and later sort by the date the photo was taken; older versions sort
        // by when the file was added to the store, both descending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        } else {
            orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
        }

        cursor = context.getContentResolver().query(uri, projection, null,
                null, orderBy);
        // A null cursor from the resolver gives an empty list.
        if (cursor == null) {
            return images;
        }

        // Only the DATA column is requested, so each row yields one path, added in the cursor's
        // sort order.
        columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(columnIndex);
            images.add(absolutePathOfImage);
        }

        cursor.close();
        return images;
    }

}
