/*
 * Replays recorded fixes from a bundled asset file as if they came from GPS, delivering one fix
 * per second and a signal status every three seconds. The constructor opens the stream, counts its
 * 40-byte records and marks the start. startTracking rewinds to that mark and starts both handler
 * loops. Each location tick reads the next record, hands it to the listener and reposts itself.
 * When the records run out, the manager stops and reports tracking disabled. The record index is
 * static, so every instance shares it.
 */
package arch.tracking.core.provider;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import arch.tracking.core.GpsTrackingListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GpsDataTrackingManager extends TrackingManager {

    private static final String TAG = GpsDataTrackingManager.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of this class; startTracking sets it back to 0.
     */
    private static int LOC_IDX;

    private static final long GPS_SIGNAL_LOOP = 3000;
    private static final long GPS_LOCATION_LOOP = 1000;

    private Handler mGpsSignalHandler = new Handler();
    private Runnable mGpsSignalGenerateTask = () -> sendGpsSignalStatus(getAutoRenewalGpsSignal());
    private Handler mGpsLocationHandler = new Handler();
    /**
     * A null fix means no record is left, or tracking was stopped, which ends the replay.
     */
    private Runnable mGpsLocationGenerateTask = new Runnable() {
        @Override
        public void run() {
            Location loc = getDataLocation();
            if (loc != null) {
                onLocationChanged(loc);
            } else {
                notifyComplete();
            }
        }
    };
    private InputStream mDataFileInputStream = null;
    private DataInputStream mDataInputStream = null;
    private boolean mTrackingStart;
    private int mCountLocations;

    public GpsDataTrackingManager(final Context context, final GpsTrackingListener trackingListener) {
        super(context, trackingListener);
        mTrackingStart = false;
        try {
            mDataFileInputStream = context.getAssets().open("route_20200502074121.dat");
            mDataInputStream = new DataInputStream(mDataFileInputStream);
            // each record takes 40 bytes
            mCountLocations = mDataInputStream.available() / 40;
            // The read limit covers the whole file, so reset() in startTracking can return here
            // after any number of reads.
            mDataInputStream.mark(mDataInputStream.available());
            Log.d(TAG, "estimate the size: " + mCountLocations);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        }
    }

    @Override
    public void startTracking() {
        if (!mTrackingStart) {
            Log.v(TAG, "startTracking");
            // Replays from the first record on each start, rewinding the stream.
            LOC_IDX = 0;
            // If opening failed, the stream is null and the count is 0, so the first location tick
            // finds no record and completes at once.
            if (mDataInputStream != null) {
                try {
                    mDataInputStream.reset();
                } catch (IOException e) {
                    Log.e(TAG, "IOException", e);
                }
            }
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
        // Stops the loops first so no queued task reads from a closed stream.
        stopTracking();
        if (mDataInputStream != null) {
            try {
                mDataInputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
        if (mDataFileInputStream != null) {
            try {
                mDataFileInputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException");
            }
        }
    }

    // for notify location
    private void onLocationChanged(final Location location) {
        if (location == null) {
            Log.v(TAG, "data file ended............");
            return;
        }

        // The listener call and the next one-second post only happen while started. Once stopped,
        // the location chain is not reposted.
        if (mTrackingStart) {
            if (mGpsTrackingListener != null) {
                mGpsTrackingListener.onGpsLocationUpdate(location);
                // This also removes the pending signal task; sendGpsSignalStatus just below posts
                // it again.
                startGpsLocationGeneration();
            }
        }
        sendGpsSignalStatus(location.hasSpeed() ? 4 : 5);
    }

    private Location getDataLocation() {
        Location location = null;
        // Stops once the index reaches the record count or tracking has stopped; the caller treats
        // the resulting null as the end.
        if (LOC_IDX < mCountLocations && mTrackingStart) {
            location = new Location("GpsProvider");
            try {
                location.setLatitude(mDataInputStream.readDouble());
                location.setLongitude(mDataInputStream.readDouble());
                location.setAltitude(mDataInputStream.readDouble());
                location.setTime(mDataInputStream.readLong());
                // The recorded time is read to advance the stream, then replaced with the current
                // time, so consumers see a fresh fix.
                location.setTime(System.currentTimeMillis());
                // The three shorts are stored in tenths, so 123 becomes 12.3.
                location.setAccuracy(mDataInputStream.readShort() / 10f);
                location.setBearing(mDataInputStream.readShort() / 10f);
                location.setSpeed(mDataInputStream.readShort() / 10f);
                // Skips the 2 trailing bytes so the next read starts at the next 40-byte record.
                mDataInputStream.skipBytes(2);
            } catch (IOException e) {
                // On a read error, the partly filled fix is still returned and the index still
                // advances.
                Log.e(TAG, "IOException", e);
            }
            Log.v(TAG, "DataLocation: " + location + ", speed=" + location.getSpeed() + ", index=" + LOC_IDX);
            LOC_IDX++;
        }
        return location;
    }

    private void notifyComplete() {
        if (mGpsTrackingListener != null) {
            // Stopping before notifying clears both loops, so no further ticks arrive after the
            // listener hears tracking is disabled.
            stopTracking();
            mGpsTrackingListener.onGpsTrackingDisabled();
        }
    }

    /**
     * Method to be used for automatic renewal of gps location loop (re)start
     */
    private void startGpsLocationGeneration() {
        // Only the signal task is removed here before the location task is posted.
        clearGpsSignalGeneration();
        mGpsLocationHandler.postDelayed(mGpsLocationGenerateTask, GPS_LOCATION_LOOP);
    }

    private void clearGpsLocationGeneration() {
        mGpsLocationHandler.removeCallbacks(mGpsLocationGenerateTask);
    }


    /**
     * Method to be called on changing status of the GPS Signal
     */
    private void sendGpsSignalStatus(final int status) {
        // Each sent status reposts the signal task, so while started, status keeps repeating every
        // 3 s.
        if (mTrackingStart && mGpsTrackingListener != null) {
            mGpsTrackingListener.onGpsSignalUpdates(status);
            startGpsSignalGeneration();
        }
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
     * Method to get the gps signal for the automatic renewal
     */
    private int getAutoRenewalGpsSignal() {
        return 4;
    }
}
