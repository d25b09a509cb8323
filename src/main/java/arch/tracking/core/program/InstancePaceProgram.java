/*
 * Contract for turning each newly received location into a current pace value.
 */
package arch.tracking.core.program;

import android.location.Location;

public interface InstancePaceProgram {

    double calcTheInstancePace(Location newLoc);
}
