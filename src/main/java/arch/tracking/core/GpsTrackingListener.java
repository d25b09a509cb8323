/*
 * Callbacks for new GPS locations, signal level changes and disabled tracking.
 */
package arch.tracking.core;

import android.location.Location;

public interface GpsTrackingListener {
    void onGpsLocationUpdate(Location location);
    void onGpsSignalUpdates(int signalLevel);
    void onGpsTrackingDisabled();
}
