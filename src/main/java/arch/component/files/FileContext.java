package arch.component.files;

import android.content.Context;

import arch.component.logger.MobileLog;

import java.io.File;
import java.io.IOException;

public class FileContext {

    /**
     * Holds the application context, not the caller's, so that no activity is retained by this
     * static.
     */
    private static Context mContext;

    public static void init(Context context) {
        // Only the first call takes effect; later calls with other contexts are ignored.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Return a handle to a directory for private application files
     *
     * @param name name of directory to retrieve
     * @return a handle to a directory for private application files
     */
    public static File getAppDataDir(String name) throws IOException {
        checkInitializeProcess();

        File targetDir = new File(mContext.getFilesDir(), name);
        // Creates missing parent directories as well; a failed creation is reported as an
        // IOException rather than returning a directory that is absent.
        if (!targetDir.exists()) {
            if (!targetDir.mkdirs()) {
                throw new IOException("Cannot mkdirs");
            }
        }
        return targetDir;
    }

    /**
     * Append bytes to Context.getFilesDir() using Context.MODE_APPEND
     *
     * @param name  file name
     * @param bytes bytes to write
     * @return true if done, false otherwise
     */
    public static boolean saveAppend(String name, byte[] bytes) {
        checkInitializeProcess();
        return new FileAppendIO(name).save(bytes);
    }

    public static boolean save(String path, String name, byte[] bytes) {
        checkInitializeProcess();
        return new FileIO(path, name).save(bytes);
    }

    public static void save(String path, String name, String url) {
        save(path, name, url, false, null);
    }

    public static File getFile(String path, String name) throws IOException {
        return new File(getAppDataDir(path), name);
    }

    public static void save(String path, String name, String url, boolean zip, UrlFileListener listener) {
        checkInitializeProcess();
        // An existing file is reported to the listener as downloaded without any network request,
        // even if it is stale.
        if (new FileIO(path, name).exists()) {
            MobileLog.d(FileContext.class, path + "/" + name + " exists.");

            if (listener != null) {
                listener.onUrlFileDownload(true, url, path, name, zip);
            }
        } else {
            // Otherwise the download is queued, and the listener is called later from the queue's
            // result callbacks.
            UrlFileQueue.getDefault().addUrlFile(path, name, url, zip, listener);
        }
    }

    private static void checkInitializeProcess() {
        if (mContext == null) {
            // Every public entry point runs this check, so use before init fails fast instead of
            // failing with a null context.
            throw new IllegalArgumentException("You should call FileContext.init(Context) first.");
        }
    }

    static Context getContext() {
        checkInitializeProcess();

        return mContext;
    }
}
