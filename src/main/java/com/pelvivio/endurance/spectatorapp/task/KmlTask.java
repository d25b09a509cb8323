/*
 * Downloads one KML file for KmlDownloadQueue and reports the outcome through the listener passed
 * to HyenaTask. execute waits five seconds, then downloadFile fetches the URL with OkHttp and
 * streams the body into the files directory under the URL's last path segment. On success,
 * saveKmlFile copies the file to the save name and, for names ending in .kml, has CourseMapManager
 * store the course bounds. Every file path goes through resolveInFilesDir. A failure ends in a
 * HyenaError, while success returns a new key equal to the task's KmlParam.
 */
package com.pelvivio.endurance.spectatorapp.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import arch.pelvirel.hyena.HyenaError;
import arch.pelvirel.hyena.HyenaResults;
import arch.pelvirel.hyena.HyenaTask;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class KmlTask extends HyenaTask<KmlParam> {

    private static final String TAG = "KmlTask";

    private final KmlParam kmlParam;

    public KmlTask(KmlParam kmlParam, HyenaResults.Listener<KmlParam> listener) {
        super(listener);
        this.kmlParam = kmlParam;
    }

    @Override
    protected HyenaResults<KmlParam> execute() throws HyenaError {
        try {
            // The thread sleeps five seconds before each download. An interrupt is only printed,
            // and the download goes ahead.
            Thread.sleep(5 * 1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        EventApp applicationContext = EventApp.getApplication();
        if (applicationContext == null) {
            throw new HyenaError("NullContextException");
        }
        boolean isSuccess = false;
        // Exceptions caught from the download are logged and then reported as DownloadKmlError
        // below.
        try {
            isSuccess = downloadFile(applicationContext);
        } catch (Exception e) {
            Log.e(TAG, "Download KML File failed.");
        }
        if (!isSuccess) {
            throw new HyenaError("DownloadKmlError");
        }
        return HyenaResults.success(getTaskKey());
    }

    /**
     * Returns false for a non-2xx response and true once the file is written and copied. Throws
     * for an I/O error, including a name that resolves outside the files directory.
     */
    private boolean downloadFile(Context applicationContext) throws HyenaError {
        String fileName = kmlParam.getUrl().getLastPathSegment();
        Request request = new Request.Builder().url(kmlParam.getUrl().toString()).build();
        Response response = null;
        BufferedSink sink = null;
        boolean isSuccess = true;
        HyenaError error = null;
        try {
            OkHttpClient client = new OkHttpClient();
            response = client.newCall(request).execute();
            // The sink is opened only for a successful response, so a failed status leaves no file
            // behind.
            if (response.isSuccessful()) {
                sink = Okio.buffer(Okio.sink(resolveInFilesDir(applicationContext, fileName)));
                sink.writeAll(response.body().source());
            } else {
                isSuccess = false;
            }
        } catch (IOException e) {
            isSuccess = false;
            error = new HyenaError(e);
        } finally {
            if (response != null) {
                response.close();
            }
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    Log.e(TAG, "CloseSinkIOException");
                }
                // A partial file is removed so that it is not later taken as downloaded.
                if (!isSuccess) {
                    new File(applicationContext.getFilesDir(), fileName).delete();
                }
            }
        }
        // The IOException is rethrown only after the finally block has closed the response and the
        // sink.
        if (error != null) {
            throw error;
        }
        if (isSuccess) {
            saveKmlFile(applicationContext, fileName);
            return true;
        }
        return false;
    }

    private void saveKmlFile(Context applicationContext, String fileName) {
        // With no save name, the file stays only under its URL name.
        if (TextUtils.isEmpty(kmlParam.getSaveName())) {
            return;
        }
        File srcFile;
        File desFile;
        try {
            srcFile = resolveInFilesDir(applicationContext, fileName);
            desFile = resolveInFilesDir(applicationContext, kmlParam.getSaveName());
        } catch (IOException e) {
            Log.e(TAG, "Invalid KML file name.");
            return;
        }
        FileManager.copyFile(srcFile, desFile);
        // Only the prefix from ResourceUtils is removed from the save name, so the id passed on
        // still ends in .kml.
        if (kmlParam.getSaveName().endsWith(".kml")) {
            String eventIdPrefix = ResourceUtils.getEventIdPrefix();
            String eventId = kmlParam.getSaveName().replace(eventIdPrefix, "");
            CourseMapManager.saveCourseMapBounds(eventId, desFile);
        }
    }

    /**
     * Canonicalizing both paths resolves .. segments and symbolic links. The prefix check then
     * rejects any name that leaves the files directory or names the directory itself; for example,
     * ../shared_prefs/x.xml throws IOException.
     */
    private static File resolveInFilesDir(Context context, String name) throws IOException {
        File baseDir = context.getFilesDir().getCanonicalFile();
        File file = new File(context.getFilesDir() + "/" + name).getCanonicalFile();
        if (!file.getPath().startsWith(baseDir.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Unlike the queue's check, a zero-length file does not count as present here.
     */
    boolean isKmlFileExists() {
        File kmlFile = new File(EventApp.getApplication().getFilesDir() + "/" + kmlParam.getSaveName());
        return kmlFile.exists() && kmlFile.length() > 0;
    }

    public Uri getUrl() {
        return kmlParam.getUrl();
    }

    public String getFileName() {
        return kmlParam.getSaveName();
    }

    /**
     * Returns a new KmlParam equal to the one this task was built with, so it matches the entry in
     * DownloadResults.
     */
    KmlParam getTaskKey() {
        return getKmlTaskKey(kmlParam.getUrl(), kmlParam.getSaveName());
    }

    static KmlParam getKmlTaskKey(Uri url, String saveName) {
        return new KmlParam(url, saveName);
    }
}
