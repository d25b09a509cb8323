/*
 * Single-method contract that maps a Location to a Location through verify.
 */
package event.module.base.map;

import android.location.Location;

public interface IMapUtils {

    Location verify(Location location);
    
}
