/*
 * Downloads one URL with OkHttp and saves the response body through FileIO, optionally extracting
 * it as a zip, as a task for the Hyena queue. execute turns any download failure into a
 * HyenaError, and on success returns results carrying the URL, path, file name and zip flag for
 * the task's listener.
 */
package arch.component.files;

import arch.component.files.http.OkHttpFactory;
import arch.pelvirel.hyena.HyenaError;
import arch.pelvirel.hyena.HyenaResults;
import arch.pelvirel.hyena.HyenaTask;
import arch.component.logger.MobileLog;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UrlFileTask extends HyenaTask<UrlFileTaskResults> {
    private String mPath;
    private String mFileName;
    private String mUrl;
    private boolean mZipFormat;

    public UrlFileTask(String path, String name, String url, boolean zipFormat,
            HyenaResults.Listener<UrlFileTaskResults> results) {
        super(results);
        mPath = path;
        mFileName = name;
        mUrl = url;
        mZipFormat = zipFormat;
    }

    String getPath() {
        return mPath;
    }

    String getFileName() {
        return mFileName;
    }

    boolean isZipFormat() {
        return mZipFormat;
    }

    String getUrl() {
        return mUrl;
    }

    @Override
    protected HyenaResults<UrlFileTaskResults> execute() throws HyenaError {
        boolean success = false;
        try {
            // Any exception from downloadFile, including the HyenaError it throws on a network
            // failure, is caught and logged here, so failures surface as the DownloadFileError
            // below.
            success = downloadFile();
        } catch (Exception e) {
            MobileLog.e(UrlFileTask.class, "UrlFileTask failed.", e);
        }
        if (!success) {
            throw new HyenaError("DownloadFileError");
        }

        return HyenaResults.success(UrlFileTaskResults.create(mUrl, mPath, mFileName, mZipFormat));
    }

    private boolean downloadFile() throws HyenaError {
        MobileLog.d(UrlFileTask.class, "Download " + mUrl);

        boolean success = false;
        boolean isSuccessful = false;

        Request request = new Request.Builder()
                .url(mUrl)
                .build();

        OkHttpClient client = OkHttpFactory.createOkHttpClient();

        HyenaError toThrow = null;
        Response response = null;
        try {
            // The call runs synchronously on the task's thread.
            Response resp = client.newCall(request).execute();
            response = resp;
            isSuccessful = resp.isSuccessful();
        } catch (IOException e) {
            toThrow = new HyenaError(e);
        }

        try {
            if (toThrow != null) {
                throw toThrow;
            }

            // isSuccessful is OkHttp's check for a 2xx status; other statuses are logged and give
            // false without writing to disk.
            if (isSuccessful) {
                success = response.body() != null
                        && new FileIO(mPath, mFileName, mZipFormat).save(response.body().source());
            } else {
                MobileLog.e(UrlFileTask.class, "Download File failed: " + mUrl);
            }
        } finally {
            if (response != null) {
                // Closing the response releases its body and connection whether saving succeeded,
                // failed or threw.
                response.close();
            }
        }

        return success;
    }

    @Override
    public String toString() {
        return "UrlFileTask{" +
                "url='" + mUrl + '\'' +
                '}';
    }
}
