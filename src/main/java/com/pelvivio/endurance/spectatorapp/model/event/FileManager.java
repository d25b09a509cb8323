/*
 * Manages files in the app's internal files directory: checking whether a name, or a URL's last
 * path segment, is present, copying files, downloading over HTTP with OkHttp, and building Picasso
 * image requests. Downloads run through FileDownloader, either on a new thread per request or
 * synchronously on the caller's thread. Each download skips the network when a file named after
 * the URL's last path segment already exists, then optionally copies it to another name and, for
 * .kml names, passes the copy to CourseMapManager. Every downloaded or copied path goes through
 * resolveInFilesDir, which rejects names that resolve outside the files directory.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * Util class to help manage file
 */

public class FileManager {
    private static final String TAG = "FileManager";
    public static final String HTTP = "http";
    public static final String HTTPS = "https";

    /**
     * check if the file is existed
     * @return true if existed
     */
    public static boolean isExistFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // The check ignores case and also matches "https", so for any http(s) URL only its last
        // path segment is looked up. For example, a URL whose path ends in /maps/a.kml checks for
        // "a.kml".
        if (name.toLowerCase().startsWith(HTTP)) {
            try {
                Uri uri = Uri.parse(name);
                name = uri.getLastPathSegment();
            } catch (Exception e) {
                // ignore the exception
            }
        }
        File file = new File(EventApp.getApplication().getFilesDir() + "/" + name);
        return file.exists();
    }

    /**
     * copy file from src to dest
     * @param src source file
     * @param dest destination file
     */
    public static void copyFile(File src, File dest) {
        if (!src.exists()) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // An existing dest is truncated and overwritten, and a missing one is created first.
            // Failures are logged and not rethrown.
            if (dest.exists() || dest.createNewFile()){
                in = new FileInputStream(src);
                out = new FileOutputStream(dest);

                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1){
                    out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "copy file error", e);
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e2) {
                Log.d(TAG, "close file error", e2);
            }
        }
    }

    /**
     * download a file from a url
     * @param url the url
     */
    public static void downloadFileByUrl(String url) {
        downloadFileByUrl(url, null);
    }

    /**
     * download a file from a url
     * @param url the url
     * @param dstFileName if dstFileName is not empty, the new file name is dstFileName
     */
    public static void downloadFileByUrl(String url, String dstFileName) {
        // Only strings starting with http, in any case and including https, are accepted; others
        // are ignored without logging. The download starts on a new thread, so this method returns
        // immediately.
        if (TextUtils.isEmpty(url) || !url.toLowerCase().startsWith(HTTP)) {
            return;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            return;
        }
        saveRemoteFile(EventApp.getApplication(), uri, dstFileName);
    }

    private static class FileDownloader implements Runnable {
        /**
         * Held weakly so a pending download does not keep the context alive. If the context has
         * already been collected, download() does nothing.
         */
        private WeakReference<Context> mContext;
        private Uri mUrl;
        private String mSaveName;

        public FileDownloader(Context context, Uri uri) {
            this(context, uri, null);
        }

        public FileDownloader(Context context, Uri uri, String saveName) {
            mUrl = uri;
            mSaveName = saveName;
            mContext = new WeakReference<>(context);
        }

        public void download() throws IOException, IllegalArgumentException {
            Context context = mContext.get();
            if (context == null) {
                return;
            }

            boolean isFileExist;
            String originName = mUrl.getLastPathSegment();
            String dstName = mSaveName;
            // A file that already exists under the URL's last segment is reused as is and is never
            // refreshed from the server.
            isFileExist = FileManager.isExistFile(originName);

            if (!isFileExist) {
                Log.d(TAG, "start download " + mUrl);
                Request request = new Request.Builder().url(mUrl.toString()).build();
                OkHttpClient httpClient = new OkHttpClient();
                Response response = httpClient.newCall(request).execute();
                if (response.isSuccessful() && context != null) {
                    File target = resolveInFilesDir(context, originName);
                    BufferedSink out = Okio.buffer(Okio.sink(target));
                    try {
                        out.writeAll(response.body().source());
                        out.close();
                    } catch (IOException e) {
                        // On a write failure the partial file is deleted, so the existence check
                        // will not treat it as complete next time. The error is then rethrown to
                        // run() or to the synchronous caller.
                        try {
                            out.close();
                        } catch (IOException ignored) {
                            // already failing
                        }
                        target.delete();
                        throw e;
                    }
                    Log.d(TAG, mUrl + " has been downloaded.");
                }
            }

            // The copy and the KML step run whenever a destination name is given, whether the file
            // was just downloaded or was already present.
            if (!TextUtils.isEmpty(dstName)) {
                File src = resolveInFilesDir(context, originName);
                File dst = resolveInFilesDir(context, dstName);
                FileManager.copyFile(src, dst);
                if (dstName.endsWith(".kml")) {
                    // The string from ResourceUtils.getEventIdPrefix() is removed from the name
                    // before the name and the copied file are passed to CourseMapManager.
                    dstName = dstName.replace(ResourceUtils.getEventIdPrefix(), "");
                    CourseMapManager.saveCourseMapBounds(dstName, dst);
                }
            }
        }

        @Override
        public void run() {
            try {
                download();
            } catch (IOException e) {
                Log.d(TAG, "download failed: ", e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "uri is incorrect: ", e);
            }
        }
    }

    /**
     * Example: the name "../x" has a canonical path outside the files directory, so this throws
     * IllegalArgumentException. Comparing against the base path plus a separator also rejects
     * sibling directories whose names merely start with the base name.
     */
    private static File resolveInFilesDir(Context context, String name) throws IOException {
        File base = context.getFilesDir();
        File file = new File(base + "/" + name);
        String basePath = base.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IllegalArgumentException("file name is outside of files dir: " + name);
        }
        return file;
    }

    private static void saveRemoteFile(Context context, Uri uri, String saveName) {
        // Each call starts its own unpooled thread, and nothing limits how many downloads run at
        // once.
        new Thread(new FileDownloader(context, uri, saveName)).start();
    }

    /**
     * Runs on the caller's thread and passes I/O and bad-name errors back to the caller, whereas
     * run() only logs them. It performs network I/O, so it cannot be called on Android's main
     * thread.
     */
    public static void saveRemoteFileSync(Context context, Uri uri, String saveName)
        throws IOException, IllegalArgumentException {
        FileDownloader fd = new FileDownloader(context, uri, saveName);
        fd.download();
    }

    public static RequestCreator loadUrl(String url) {
        if (url.startsWith(HTTPS) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            url = url.replaceFirst(HTTPS, HTTP);
        }
        // Picasso loads nothing until the caller chains a target, such as into(), onto the
        // returned request.
        return Picasso.get().load(url);
    }
}
