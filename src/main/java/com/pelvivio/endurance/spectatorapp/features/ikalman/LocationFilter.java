package com.pelvivio.endurance.spectatorapp.features.ikalman;

import android.location.Location;

/**
 * Smooths GPS fixes with a Kalman filter on latitude and longitude: the estimate's uncertainty
 * grows with the time since the last fix (by the assumed speed of a walking spectator) and each
 * fix pulls the estimate towards it in proportion to how much more certain it is (its accuracy).
 */
public class LocationFilter {

    /** Assumed movement in metres per second that makes an old estimate uncertain. */
    private static final float Q_METRES_PER_SECOND = 3f;
    /** Fixes without an accuracy count as this many metres. */
    private static final float MIN_ACCURACY = 1f;

    private double mLatitude;
    private double mLongitude;
    /** Variance of the estimate in square metres; negative before the first fix. */
    private double mVariance = -1;
    private long mTimeMillis;

    /**
     * Returns a copy of the fix moved to the smoothed position (null stays null). The first fix
     * is taken as it is.
     */
    public Location filter(Location location) {
        if (location == null) {
            return null;
        }
        // An accuracy of 0 would make the fix certain and the gain 1, so the floor keeps it at 1
        // m.
        float accuracy = Math.max(location.getAccuracy(), MIN_ACCURACY);
        long time = location.getTime();
        if (mVariance < 0) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            // The first fix's variance is its accuracy squared; for example, 10 m gives 100 m².
            mVariance = accuracy * accuracy;
        } else {
            long elapsed = time - mTimeMillis;
            if (elapsed > 0) {
                // Elapsed milliseconds times 3² m²/s, divided by 1000. Example: 2000 ms adds 18
                // m². Equal or out-of-order times add nothing.
                mVariance += elapsed * Q_METRES_PER_SECOND * Q_METRES_PER_SECOND / 1000d;
            }
            // Example: variance 18 and accuracy 5 (25 m²) give a gain of 18/43 ≈ 0.42. The
            // estimate moves 42% of the way to the fix, and the variance drops to about 10.5.
            double gain = mVariance / (mVariance + accuracy * accuracy);
            mLatitude += gain * (location.getLatitude() - mLatitude);
            mLongitude += gain * (location.getLongitude() - mLongitude);
            mVariance = (1 - gain) * mVariance;
        }
        mTimeMillis = time;

        Location filtered = new Location(location);
        filtered.setLatitude(mLatitude);
        filtered.setLongitude(mLongitude);
        // The estimate's standard deviation in metres is reported as its accuracy.
        filtered.setAccuracy((float) Math.sqrt(mVariance));
        return filtered;
    }
}
