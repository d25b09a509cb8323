/*
 * Map utility whose verify check returns every location unchanged, null included.
 */
package event.module.map;

import android.location.Location;

import event.module.base.map.IMapUtils;

public class MapUtils implements IMapUtils {

    private static final String TAG = "MapUtils";

    @Override
    public Location verify(Location position) {
        return position;
    }

}
