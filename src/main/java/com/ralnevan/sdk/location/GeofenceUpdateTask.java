/*
 * Location task that has the context's GeofenceManager instance register the geofences near the
 * given location.
 */
package com.ralnevan.sdk.location;

import android.content.Context;
import android.location.Location;

/**
* Registers the geofences near a given location.
*
*/
public class GeofenceUpdateTask extends LocationUpdateTask {

    @Override
    public void performTask(Context context, Location location) {
        GeofenceManager.getInstance(context).registerNearbyGeofences(location);
    }

}
