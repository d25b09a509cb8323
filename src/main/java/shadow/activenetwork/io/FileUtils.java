package shadow.activenetwork.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility class to use for file system operations
 */

public class  FileUtils {
    private final static String TAG = "FileUtils";

    /**
     * Save bitmap file
     *
     * @param context used to access the filesDir
     * @param b the bitmap to be saved
     * @param path the path where the file will be located
     * @param fileName name of the file
     * @return {@link Uri} to the saved file
     */
    public static Uri saveFile(Context context, Bitmap b, String path, String fileName) {
        // Returns null when the directory cannot be made; saveBitmap then returns null.
        File file = getPrivateFile(context, path, fileName);
        if(file != null && file.exists()) {
            file.delete();
        }

        return saveBitmap(b, file);
    }

    /**
     * Deletes a file
     * @param context
     * @param path
     * @param fileName
     * @return true if the file was deleted or if the file doesn't even exist
     * return false if there was an issue during the deletion
     */
    public static boolean deleteFile(Context context, String path, String fileName) {
        File f = getPrivateFile(context, path, fileName);
        if(f != null && f.exists()) {
            // The result of delete is returned, so false means the file still exists.
            return f.delete();
        }
        return true;
    }

    private static File getPrivateFile(Context context, String path, String fileName) {
        File pathFile = getPath(context, path);
        // A failed mkdir leaves pathFile null, so no file is returned.
        if(pathFile == null) {
            return null;
        }

        return new File(pathFile, fileName);
    }

    public static File getFile(Context context, String path, String fileName) {
        return getPrivateFile(context, path, fileName);
    }

    public static File getPath(Context context, String path) {
        File file = new File(context.getFilesDir(), path);
        if(!file.exists()) {
            //try to make the path
            if(!file.mkdir()) {
                file = null;
            }
        }

        return file;
    }

    /**
     * Store given Bitmap in a file, converting to PNG.
     *
     * @param bitmap The {@link Bitmap} to be saved.
     * @param file The file to save the bitmap in.
     */
    private static Uri saveBitmap(final Bitmap bitmap, File file) {
        if(bitmap == null) return null;
        if(file == null) return null;

        FileOutputStream out = null;
        boolean saved = false;

        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 is ignored.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "SaveBitmapIOException", e);
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                saved = false;
                Log.e(TAG, "SaveBitmapIOException", e);
            }
        }

        // Null is returned when writing failed.
        return saved ? Uri.fromFile(file) : null;
    }
}
