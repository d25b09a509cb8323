/*
 * Fabricates fixes that step north by 0.0001° of latitude per second at a fixed longitude, with
 * constant accuracy, bearing and speed, and sends signal status 4 every three seconds.
 * startTracking resets the step index and starts two handler loops. Each location tick hands a fix
 * to the listener and reposts itself, and each status send reposts the signal tick. Both loops
 * stop reposting once stopTracking clears the started flag.
 */
package arch.tracking.core.provider;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import arch.tracking.core.GpsTrackingListener;

public class MockGpsTrackingManager extends TrackingManager {

    private static final String TAG = MockGpsTrackingManager.class.getSimpleName();

    /**
     * Static, so the step index is shared by every instance; startTracking resets it to 1.
     */
    private static int LOC_IDX = 1;
    private static double STEP = 0.0001;

    private static final long GPS_SIGNAL_LOOP = 3000;
    private static final long GPS_LOCATION_LOOP = 1000;

    private Handler mGpsSignalHandler = new Handler();
    private Runnable mGpsSignalGenerateTask = () -> sendGpsSignalStatus(getAutoRenewalGpsSignal());
    private Handler mGpsLocationHandler = new Handler();
    private Runnable mGpsLocationGenerateTask
            = () -> onLocationChanged(getAutoRenewalLocation());
    private boolean mTrackingStart = false;

    public MockGpsTrackingManager(final Context context, final GpsTrackingListener trackingListener) {
        super(context, trackingListener);
    }

    @Override
    public void startTracking() {
        if (!mTrackingStart) {
            Log.v(TAG, "startTracking");
            // Example: the first fix after a start has latitude 45.12322 + 0.0001 × 1 = 45.12332,
            // and the third has 45.12352.
            LOC_IDX = 1;
            mTrackingStart = true;
            startGpsSignalGeneration();
            startGpsLocationGeneration();
        }
    }

    @Override
    public void stopTracking() {
        if (mTrackingStart) {
            Log.v(TAG, "stopTracking");
            mTrackingStart = false;
            clearGpsLocationGeneration();
            clearGpsSignalGeneration();
        }
    }

    @Override
    public void destroy() {
        stopTracking();
    }

    /**
     * Method to be used for automatic renewal of gps signal loop (re)start
     */
    private void startGpsSignalGeneration() {
        clearGpsSignalGeneration();
        mGpsSignalHandler.postDelayed(mGpsSignalGenerateTask, GPS_SIGNAL_LOOP);
    }

    private void clearGpsSignalGeneration() {
        mGpsSignalHandler.removeCallbacks(mGpsSignalGenerateTask);
    }

    /**
     * Method to be used for automatic renewal of gps location loop (re)start
     */
    private void startGpsLocationGeneration() {
        // Only the signal task is removed here before the location task is posted;
        // sendGpsSignalStatus posts it again.
        clearGpsSignalGeneration();
        mGpsLocationHandler.postDelayed(mGpsLocationGenerateTask, GPS_LOCATION_LOOP);
    }

    private void clearGpsLocationGeneration() {
        mGpsLocationHandler.removeCallbacks(mGpsLocationGenerateTask);
    }

    /**
     * Method to get the gps signal for the automatic renewal
     */
    private int getAutoRenewalGpsSignal() {
        return 4;
    }

    private Location getAutoRenewalLocation() {
        Location tmpLocation = new Location("GpsProvider");
        tmpLocation.setLatitude(45.12322 + STEP * LOC_IDX);
        tmpLocation.setLongitude(108.89832);
        tmpLocation.setAltitude(3);
        tmpLocation.setTime(System.currentTimeMillis());
        tmpLocation.setAccuracy(4);
        tmpLocation.setBearing(5);
        // Setting a speed marks the fix as having one, so onLocationChanged always reports status
        // 4.
        tmpLocation.setSpeed(0.5f);
        LOC_IDX++;

        return tmpLocation;
    }

    private void onLocationChanged(final Location location) {

        // Without a listener, no fix is delivered and no next tick is posted, so the location loop
        // ends.
        if (mTrackingStart) {
            if (mGpsTrackingListener != null) {
                mGpsTrackingListener.onGpsLocationUpdate(location);
                startGpsLocationGeneration();
            }
        }
        sendGpsSignalStatus(location.hasSpeed() ? 4 : 5);
    }


    /**
     * Method to be called on changing status of the GPS Signal
     */
    private void sendGpsSignalStatus(final int status) {
        // Reposting after each send keeps the signal loop running every 3 s until stopped.
        if (mTrackingStart && mGpsTrackingListener != null) {
            mGpsTrackingListener.onGpsSignalUpdates(status);
            startGpsSignalGeneration();
        }
    }
}
