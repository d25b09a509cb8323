/*
 * Returns the straight-line distance in metres between two fixes, or 0.0 when either fix is null.
 */
package arch.tracking.core.program;

import android.location.Location;

public class DistanceProgram {

    public static double computeDistance(Location loc1, Location loc2) {
        if (loc1 == null || loc2 == null) {
            return 0.0;
        }
        return loc1.distanceTo(loc2);
    }
}
