/*
 * Base for GPS sources: it holds the context, the listener and the accuracy and speed thresholds.
 * Subclasses supply start, stop and teardown.
 */
package arch.tracking.core.provider;

import android.content.Context;

import arch.tracking.core.GpsTrackingListener;

public abstract class TrackingManager {

    public static final float DEFAULT_SPEED_THRESHOLD = 0f;
    /**
     * Used by GpsTrackingManager as the accuracy limit, in metres, above which a fix is rated 5.
     */
    protected static final float DEFAULT_ACCURACY_THRESHOLD = 35; // meter

    protected GpsTrackingListener mGpsTrackingListener;
    protected Context mContext;
    protected float mAccuracyThreshold;
    /**
     * Set to 0 here and only read through its getter in this class.
     */
    protected float mSpeedThreshold;

    public TrackingManager(final Context context, final GpsTrackingListener gpsTrackingListener) {
        this.mContext = context;
        this.mGpsTrackingListener = gpsTrackingListener;
        mAccuracyThreshold = DEFAULT_ACCURACY_THRESHOLD;
        mSpeedThreshold = DEFAULT_SPEED_THRESHOLD;
    }

    public float getAccuracyThreshold() {
        return mAccuracyThreshold;
    }

    public float getSpeedThreshold() {
        return mSpeedThreshold;
    }

    public abstract void startTracking();
    public abstract void stopTracking();
    public abstract void destroy();
}
