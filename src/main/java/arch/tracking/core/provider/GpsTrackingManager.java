/*
 * Wraps the platform GPS provider. Fixes are forwarded through a LocationAmend, and a signal
 * status is derived from GNSS events, provider toggles, fix accuracy and a 10-second renewal
 * timer. Every status sent through sendGpsSignalStatus is recorded and restarts that timer. When
 * the timer fires, it rates the status Good or Bad by the age of the last fix, so the loop repeats
 * every 10 s while a listener is set. stopTracking drops the listener, which silences every later
 * fix and status.
 */
package arch.tracking.core.provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import arch.tracking.core.GpsTrackingListener;
import arch.tracking.core.data.GpsSignalStatus;
import arch.tracking.core.data.LocationAmend;
import arch.tracking.core.data.LocationAmendImpl;

public class GpsTrackingManager extends TrackingManager implements GpsStatus.Listener, LocationListener {

    private static final String TAG = GpsTrackingManager.class.getSimpleName();

    private static final long NOTIFICATION_MIN_TIME = 0;
    private static final float NOTIFICATION_MIN_DISTANCE = 0f;
    /**
     * Ten seconds serves three purposes: the maximum fix age for forwarding, the freshness limit
     * in getAutoRenewalGpsSignal and the renewal timer period.
     */
    private static final long NO_NEW_LOCATION_TIMEOUT = 10 * 1000;

    private Handler mGpsRenewTimeoutHandler = new Handler();
    private Runnable mGpsRenewTimeoutTask = () -> sendGpsSignalStatus(getAutoRenewalGpsSignal());

    private LocationAmend mLocationAmend;
    private LocationManager mLocationManager;
    private Location mLastLocation;

    private boolean mGpsTrackingStart;
    /**
     * Last status sent to the listener; the renewal timer falls back on it and uses it to keep
     * Disabled sticky.
     */
    private int mLastGpsSignalStatus = GpsSignalStatus.Enabled;
    /**
     * Last raw GpsStatus event code, used only to suppress repeats of the same event.
     */
    private int mLastGpsSignal;
    private long mLastLocationTimestamp;

    /**
     * Makes recording the status and calling the listener one step against other threads calling
     * in.
     */
    private Object mLock;
    private GnssStatus.Callback mGnssStatusCallback;

    public GpsTrackingManager(final Context context, final GpsTrackingListener trackingListener) {
        // The -1 makes the other constructor fall back to the 35 m default.
        this(context, -1.0f, trackingListener);
    }

    public GpsTrackingManager(final Context context, float accuracyThreshold, final GpsTrackingListener trackingListener) {
        super(context, trackingListener);
        this.mAccuracyThreshold = accuracyThreshold;
        // Any negative threshold, not only -1, is replaced by the default.
        if (mAccuracyThreshold < 0) {
            mAccuracyThreshold = DEFAULT_ACCURACY_THRESHOLD;
        }
        setLocationAmend(new LocationAmendImpl());
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mGpsTrackingStart = false;
        mLock = new Object();
    }

    void setLocationAmend(final LocationAmend locationAmend) {
        this.mLocationAmend = locationAmend;
    }


    @Override
    public void startTracking() {
        Log.v(TAG, "startGpsTracking");

        boolean hasPermission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Enabled means permission is granted and GPS is on, Disabled otherwise; it is sent before
        // the early return.
        int status = hasPermission && isGpsLocationEnabled(mContext) ? GpsSignalStatus.Enabled : GpsSignalStatus.Disabled;
        sendGpsSignalStatus(status);

        if (!hasPermission) {
            Log.e(TAG, "startGpsTracking no gps permission.");
            return;
        }

        // Guards against registering the listeners twice when start is called again.
        if (!mGpsTrackingStart) {
            mGpsTrackingStart = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24, GNSS callbacks are translated into the legacy event codes, so
                // onGpsStatusChanged handles both paths. The stored callback also tells
                // stopGpsLocation which one to remove.
                mLocationManager.registerGnssStatusCallback(mGnssStatusCallback = new GnssStatus.Callback() {
                    @Override
                    public void onStarted() {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
                    }

                    @Override
                    public void onStopped() {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
                    }

                    @Override
                    public void onFirstFix(int ttffMillis) {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
                    }
                });
            } else {
                mLocationManager.addGpsStatusListener(this);
            }
            // A minimum time and distance of 0 ask for every fix the provider produces.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, NOTIFICATION_MIN_TIME, NOTIFICATION_MIN_DISTANCE, this);
            Log.v(TAG, "startGpsTracking started");
        }
    }

    @Override
    public void stopTracking() {

        Log.v(TAG, "stopGpsTracking");
        // The listener is cleared before anything else, even without permission, and nothing in
        // this class sets it again.
        mGpsTrackingListener = null;

        // Without permission, the registered listeners are not removed here and the started flag
        // stays set.
        if (!hasPermission()) {
            return;
        }

        if (mGpsTrackingStart) {
            mGpsTrackingStart = false;
            stopGpsLocation();
        }
    }

    private void stopGpsLocation() {
        if (mLocationManager != null && hasPermission()) {
            // The status listener is removed the way it was registered: the GNSS callback from N on.
            if (mGnssStatusCallback != null) {
                mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
            } else {
                mLocationManager.removeGpsStatusListener(this);
            }
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public void destroy() {
        stopTracking();
        // Removes any renewal post still queued on the handler after tracking stops.
        clearGpsRenewTimeoutCountdown();
    }

    private boolean hasPermission() {
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isGpsLocationEnabled(final Context context) {
        LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locMgr != null && locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onGpsStatusChanged(final int event) {
        // Compares raw event codes, not derived statuses. STARTED followed by SATELLITE_STATUS
        // sends twice, but a run of SATELLITE_STATUS events sends only the first.
        boolean changed = event != mLastGpsSignal;
        mLastGpsSignal = event;

        // An unrecognised event keeps the previous status.
        int status = mLastGpsSignalStatus;
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                status = GpsSignalStatus.Good;
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                status = GpsSignalStatus.Searching;
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                status = GpsSignalStatus.Stopped;
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                status = getAutoRenewalGpsSignal();
                break;
        }

        if (changed) {
            sendGpsSignalStatus(status);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (location == null) {
            return;
        }

        this.mLastLocation = location;
        mLastLocationTimestamp = SystemClock.elapsedRealtime();

        // Only the amended fix is forwarded; the raw fix drives the timestamps and the accuracy
        // check.
        Location smoothedLocation = mLocationAmend != null ? mLocationAmend.amend(location) : location;

        if (mGpsTrackingListener != null) {
            // Fixes stamped 10 s or more before the wall clock are not forwarded; for example, a
            // 12-second-old fix is dropped, but it still updates the status below.
            if (System.currentTimeMillis() - location.getTime() < NO_NEW_LOCATION_TIMEOUT) {
                mGpsTrackingListener.onGpsLocationUpdate(smoothedLocation);
            }
        }

        // Example: with the 35 m threshold, a 20 m fix with speed gives 4, while a 40 m fix or one
        // without speed gives 5.
        boolean validLocation = location.getAccuracy() <= mAccuracyThreshold && location.hasSpeed();
        int signalStatus = validLocation ? 4 : 5;
        sendGpsSignalStatus(signalStatus);
        startGpsRenewTimeoutCountdown();
    }

    /**
     * Method to be called on changing status of the GPS Signal
     */
    private void sendGpsSignalStatus(final int status) {
        // With no listener, the status is neither recorded nor does it restart the timer.
        if (mGpsTrackingListener != null) {
            synchronized (mLock) {
                this.mLastGpsSignalStatus = status;
                mGpsTrackingListener.onGpsSignalUpdates(status);
            }
            // Each send pushes the renewal timer another 10 s out, so the timer only fires after a
            // quiet period.
            startGpsRenewTimeoutCountdown();
        }
    }

    /**
     * Method to be used for automatic renewal of gps signal loop (re)start
     */
    private void startGpsRenewTimeoutCountdown() {
        clearGpsRenewTimeoutCountdown();
        mGpsRenewTimeoutHandler.postDelayed(mGpsRenewTimeoutTask, NO_NEW_LOCATION_TIMEOUT);
    }

    private void clearGpsRenewTimeoutCountdown() {
        mGpsRenewTimeoutHandler.removeCallbacks(mGpsRenewTimeoutTask);
    }

    /**
     * Method to get the gps signal from the age of the last location
     */
    private int getAutoRenewalGpsSignal() {
        // Before any fix has arrived, the last sent status is repeated unchanged.
        int status = mLastGpsSignalStatus;
        if (mLastLocation != null) {
            boolean hasRecentTimestamp = SystemClock.elapsedRealtime() - mLastLocationTimestamp < NO_NEW_LOCATION_TIMEOUT;
            // A fix within 10 s gives Good; an older one gives Bad, unless GPS was last reported
            // Disabled.
            status = hasRecentTimestamp ? GpsSignalStatus.Good
                    : (mLastGpsSignalStatus == GpsSignalStatus.Disabled)
                    ? GpsSignalStatus.Disabled
                    : GpsSignalStatus.Bad;
        }
        return status;
    }

    @Override
    public void onProviderEnabled(final String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            sendGpsSignalStatus(GpsSignalStatus.Enabled);
        }
    }

    @Override
    public void onProviderDisabled(final String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            sendGpsSignalStatus(GpsSignalStatus.Disabled);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
