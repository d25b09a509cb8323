/*
 * Turns a stream of location fixes into a smoothed pace, the reciprocal of a running average
 * speed. Each call takes a speed sample, either the fix's own speed or the distance from the
 * previous fix divided by the time between them. The sample is folded into an average whose weight
 * grows by one per call up to 29. The previous fix, its time and the average persist between
 * calls, so one instance should see one track in order.
 */
package arch.tracking.core.program;

import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

public class InstantPaceProgramImpl implements InstancePaceProgram {

    /**
     * The weight stops growing at MAX - 1 = 29, so older samples keep a share of 28/29 in the
     * average from then on.
     */
    private static final int AVERAGE_SPEED_MAX_RANGE = 30;
    private static final String TAG = InstantPaceProgramImpl.class.getSimpleName();
    private static final int AVERAGE_SPEED_MIN_RANGE = 1;

    /**
     * Fix and clock time from the previous call; both stay null/0 until the first call, which then
     * yields a sample of 0.
     */
    private Location mPreviousLocation = null;
    private long mPreviousLocationTime;
    private double mAverageSpeedRecently;
    private int mAverageSpeedWeight;

    public InstantPaceProgramImpl() {

    }


    @Override
    public double calcTheInstancePace(final Location newLoc) {
        // This call's clock time is stored at the end of the method even when the fix carries its
        // own speed.
        final long time = SystemClock.elapsedRealtime();

        double ds_km = 0;
        if (newLoc.hasSpeed()) {
            ds_km = newLoc.getSpeed();
        } else {
            if (mPreviousLocation != null) {
                // Fallback interval: elapsedRealtime milliseconds × 1000 gives microseconds.
                long dt_us = 1000 * (time - mPreviousLocationTime);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // From API 17, the fixes' own elapsed-realtime nanoseconds / 1000 replace the
                    // wall-clock gap.
                    dt_us = (newLoc.getElapsedRealtimeNanos() - mPreviousLocation.getElapsedRealtimeNanos()) / 1000;
                }
                // Example: 5 m over dt_us 2,000,000 gives 5 × 1,000,000 / 2,000,000 = 2.5 m/s. At
                // 500 µs or less, the raw distance is used instead of a rate.
                if (dt_us > 500) {
                    final double ds_m = this.mPreviousLocation.distanceTo(newLoc);
                    ds_km = ds_m * 1000L * 1000L / dt_us;
                } else {
                    ds_km = newLoc.distanceTo(mPreviousLocation);
                    Log.v(TAG, "Calc the distance: " + newLoc.distanceTo(mPreviousLocation));
                }
            }
        }

        // The new fix becomes the reference for the next call on every path, including when its
        // speed was used directly.
        mPreviousLocation = newLoc;
        mPreviousLocationTime = time;

        return updateRealtimePace(ds_km);
    }

    private double updateRealtimePace(final double ds_kmh) {
        return calcInstantPace(ds_kmh);
    }


    private double calcInstantPace(final double ds_kmh) {

        // Weight goes 1, 2, … 29. With weight w, avg = (avg × (w−1) + sample) / w, so the first
        // call simply takes the sample.
        if (mAverageSpeedWeight < AVERAGE_SPEED_MAX_RANGE - 1) {
            mAverageSpeedWeight++;
        }
        if (mAverageSpeedWeight > 0) {
            mAverageSpeedRecently =
                    (mAverageSpeedRecently * (mAverageSpeedWeight - 1) + ds_kmh)
                            / mAverageSpeedWeight;
        }

        double pace = 0.0;
        // Pace is only formed from a finite average with a weight of at least 1.
        if (!Double.isInfinite(mAverageSpeedRecently) && mAverageSpeedWeight >= AVERAGE_SPEED_MIN_RANGE) {
            pace = 1 / mAverageSpeedRecently;
        }

        // An average of exactly 0 gives 1/0 = Infinity. The average and weight are then cleared,
        // and smoothing restarts at the next sample.
        if (Double.isInfinite(pace)) {
            return resetBySlowSpeed();
        }

        Log.v(TAG, "PACE " + "pace=" + pace + " avgSpeed=" + mAverageSpeedRecently + " weight=" + mAverageSpeedWeight);

        return pace;
    }

    private double resetBySlowSpeed() {
        Log.v(TAG, "PACE " + "too slow (weight was " + mAverageSpeedWeight + ")");
        mAverageSpeedRecently = 0;
        mAverageSpeedWeight = 0;
        return 0;
    }
}
