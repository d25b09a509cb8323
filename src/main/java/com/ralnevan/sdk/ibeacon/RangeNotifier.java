package com.ralnevan.sdk.ibeacon;

import java.util.Collection;

/**
 * Told, once per scan cycle, which iBeacons of a ranged region were seen and how far they are.
 */
public interface RangeNotifier {

    /**
     * Called on the main thread for each ranged region, every cycle.
     */
    void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region);
}
