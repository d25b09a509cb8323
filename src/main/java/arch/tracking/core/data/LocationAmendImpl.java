/*
 * Smooths successive location fixes through a velocity filter. Each fix's latitude and longitude
 * are rewritten in place, and the same object is returned. The filter and the previous fix's time
 * persist between calls, so each result depends on every earlier call.
 */
package arch.tracking.core.data;

import android.location.Location;

import arch.tracking.core.ikalman.Gps;
import arch.tracking.core.ikalman.KalmanFilter;

public class LocationAmendImpl implements LocationAmend {
    private static final double DEFAULT_SMOOTH = 5;

    private double mSmooth;
    private long mPreviousTime = -1;
    private KalmanFilter mFilter;

    private double[] mLatLon = new double[2];

    public LocationAmendImpl() {
        this(DEFAULT_SMOOTH);
    }

    public LocationAmendImpl(double smooth) {
        mSmooth = smooth;
        mFilter = Gps.alloc_filter_velocity2d(mSmooth);
    }

    @Override
    public Location amend(Location location) {
        // A smoothing value of zero or less turns amending off: the fix is returned untouched and
        // no time is recorded.
        if (mSmooth > 0) {
            // The first fix only records its time and passes through unchanged. For example, fixes
            // at 1000 ms and then 3000 ms give the filter 2.0 seconds.
            if (mPreviousTime >= 0) {
                Gps.update_velocity2d(mFilter, location.getLatitude(), location.getLongitude(), (location.getTime() - mPreviousTime) / 1000.0);
                Gps.get_lat_long(mFilter, mLatLon);
                location.setLatitude(mLatLon[0]);
                location.setLongitude(mLatLon[1]);
            }

            mPreviousTime = location.getTime();
        }

        return location;
    }
}
