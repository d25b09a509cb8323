package com.pelvivio.endurance.spectatorapp.utils;

import android.location.Location;
import android.os.Bundle;

/**
 * Named string values carried on a Location's extras, and the hotspot approach test.
 */
public class LocationUtils {

    /**
     * Writes the value into the location's extras, keeping the extras already there.
     */
    public static void putExtra(Location location, String key, String value) {
        if (location == null) {
            return;
        }
        Bundle extras = location.getExtras();
        // A Location may have no extras yet, so a new bundle is made.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(key, value);
        // Set again because a new bundle may have been made above.
        location.setExtras(extras);
    }

    /**
     * The string stored under the key, or the default when the location, its extras or the value
     * are missing.
     */
    public static String getStringExtra(Location location, String key, String defaultValue) {
        if (location == null || location.getExtras() == null) {
            return defaultValue;
        }
        String value = location.getExtras().getString(key);
        return value == null ? defaultValue : value;
    }

    /**
     * True when the source lies within the target's radius, which the target carries as its
     * accuracy in metres.
     */
    public static boolean isApproaching(Location source, Location target) {
        if (source == null || target == null) {
            return false;
        }
        // Both sides are in metres. A target with no accuracy (0) counts as reached only at its
        // exact point.
        return SphericalUtils.computeDistanceBetween(source, target) <= target.getAccuracy();
    }
}
