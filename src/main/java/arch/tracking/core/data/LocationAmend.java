/*
 * Defines one step that takes a location fix and returns an amended fix.
 */
package arch.tracking.core.data;

import android.location.Location;

public interface LocationAmend {
    Location amend(Location location);
}
