/*
 * Loads a map-marker image off the main thread and reports it, tagged with an id, to a listener.
 * The caller passes the image URL as the first argument to execute. doInBackground builds a
 * request through FileManager, optionally resizes it to a square, applies a circle or zoom
 * transform, and then blocks until the image is loaded. onPostExecute hands the result to the
 * listener on the main thread; the result is null on any failure.
 */
package com.pelvivio.endurance.spectatorapp.model.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.utils.CircleTransform;
import com.pelvivio.endurance.spectatorapp.utils.ZoomTransform;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

public class MarkerIconLoadTask extends AsyncTask<String, String, Bitmap> {

    private static final String TAG = MarkerIconLoadTask.class.getSimpleName();

    /**
     * Held weakly so a pending task does not keep the Context alive; if the Context has been
     * collected, the load is skipped and null is delivered.
     */
    private WeakReference<Context> mContext;

    private Transformation mTransformation;

    private String mId;
    private int mSize;
    private MarkerIconLoadListener mListener;

    public MarkerIconLoadTask(Context context,
                              String id,
                              int size,
                              MarkerIconLoadListener listener) {
        this(context, id, size, new CircleTransform(context), listener);
    }

    public MarkerIconLoadTask(Context context,
                              String id,
                              float zoom,
                              MarkerIconLoadListener listener) {
        // A size of 0 means no resize, so only the zoom transform changes the loaded image.
        this(context, id, 0, new ZoomTransform(zoom), listener);
    }

    public MarkerIconLoadTask(Context context, String id, int size,
                              Transformation transformation, MarkerIconLoadListener listener) {
        mContext = new WeakReference<>(context);
        mId = id;
        mSize = size;
        mTransformation = transformation;
        mListener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        try {
            Context context = mContext.get();
            if (context == null) {
                return null;
            }

            // Only params[0] is used; calling execute with no arguments throws inside the try, is
            // caught, and yields null.
            RequestCreator request = FileManager.loadUrl(params[0]);
            if (mSize != 0) {
                request.resize(mSize, mSize);
            }

            if (mTransformation != null) {
                request.transform(mTransformation);
            }

            // get() loads synchronously, which is acceptable here because doInBackground runs on a
            // background thread.
            bitmap = request.get();
        } catch (Exception e) {
            Log.d(TAG, "load marker icon error", e);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (mListener != null) {
            // Called even when bitmap is null, so listeners must handle a failed load for that id.
            mListener.onLoadCompleted(mId, bitmap);
        }
    }

    public interface MarkerIconLoadListener {
        void onLoadCompleted(String id, Bitmap bitmap);
    }
}
