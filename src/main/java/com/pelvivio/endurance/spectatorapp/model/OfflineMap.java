/*
 * Tracks which remote offline map image has been downloaded and where the app should load the map
 * from. hasNewMap compares the configured URI with the one stored after the last successful
 * download. updateOfflineMap downloads the image on a background task, passing the same
 * event-specific file name that getLocalPath checks, then records the URI and reports success or
 * failure to a listener.
 */
package com.pelvivio.endurance.spectatorapp.model;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Manages updating ability to update offline map
 */

public class OfflineMap {

    private static final String TAG = OfflineMap.class.getSimpleName();

    public static final String OFFLINE_MAP_URI = "OfflineMapUri";
    private static final String ASSET_ROOT = "file:///android_asset/";

    private static final String DEFAULT_OFFLINE_MAP = "offline_map.jpg";

    private String mUri;
    private Context mContext;

    public OfflineMap(Context context, String uri) {
        this.mContext = context;
        this.mUri = uri;
    }

    public String getLocalPath() {
        String fileName = ResourceUtils.getEventResourceName(DEFAULT_OFFLINE_MAP);
        String filePath = mContext.getFilesDir() + "/" + fileName;
        File file = new File(filePath);

        if (file.exists()) {
            return filePath;
        } else {
            return ASSET_ROOT + fileName;
        }
    }

    /**
     * Returns false when no URI is configured, true when none has been stored yet, and otherwise
     * true only if the stored URI differs from the configured one.
     */
    public boolean hasNewMap() {
        if (TextUtils.isEmpty(mUri)) {
            return false;
        }

        String uri = StorageUtils.loadString(mContext, OFFLINE_MAP_URI);
        if (TextUtils.isEmpty(uri)) {
            return true;
        }

        return !uri.equals(mUri);
    }

    /**
     * Does not check hasNewMap itself; the listener is held only weakly, so the caller must keep
     * its own reference or the result may never be delivered.
     */
    public void updateOfflineMap(UpdateOfflineMapListener listener) {
        UpdateOfflineMapTask task = new UpdateOfflineMapTask(mContext, mUri, listener);
        task.execute();
    }

    private static class UpdateOfflineMapTask extends AsyncTask<String, Integer, Boolean> {

        private WeakReference<Context> mContext;
        private WeakReference<UpdateOfflineMapListener> mListener;

        private String mUri;

        public UpdateOfflineMapTask(Context context, String uri, UpdateOfflineMapListener listener) {
            mContext = new WeakReference<>(context);
            mListener = new WeakReference<>(listener);
            mUri = uri;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Context context = mContext.get();
            if (context == null) {
                return false;
            }

            try {
                Log.d(TAG, "download offline map: " + mUri);

                Uri uri = Uri.parse(mUri);
                if (uri != null) {
                    String fileName = ResourceUtils.getEventResourceName(DEFAULT_OFFLINE_MAP);
                    FileManager.saveRemoteFileSync(context, uri, fileName);
                    // The URI is stored only after the download call returns, so after a failed
                    // download hasNewMap still reports true.
                    StorageUtils.saveString(context, OFFLINE_MAP_URI, mUri);

                    return true;
                }

            } catch (IOException io) {
                Log.d(TAG, "Can not update Offline Map: ", io);
            } catch (IllegalArgumentException ea) {
                Log.d(TAG, "The url is incorrect: ", ea);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            UpdateOfflineMapListener listener = mListener.get();
            if (listener == null) {
                return;
            }

            if (result) {
                listener.onUpdateComplete();
            } else {
                listener.onUpdateFailed();
            }
        }
    }

}
