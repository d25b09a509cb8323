package com.ralnevan.sdk.ibeacon.service;

import com.ralnevan.sdk.ibeacon.IBeacon;
import com.ralnevan.sdk.ibeacon.IBeaconManager;
import com.ralnevan.sdk.ibeacon.RangeNotifier;
import com.ralnevan.sdk.ibeacon.Region;

import java.util.Collection;

/**
 * Where a ranged region's results go: the range notifier set on the manager at the time of the
 * call.
 */
public class Callback {

    private final IBeaconManager manager;

    public Callback(IBeaconManager manager) {
        this.manager = manager;
    }

    /** Returns false when no range notifier is set. */
    public boolean call(Collection<IBeacon> iBeacons, Region region) {
        // Read on each call, so a notifier set after ranging starts gets the next cycle's results.
        RangeNotifier notifier = manager.getRangeNotifier();
        if (notifier == null) {
            return false;
        }
        notifier.didRangeBeaconsInRegion(iBeacons, region);
        return true;
    }
}
