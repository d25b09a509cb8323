/*
 * Collects signal-strength readings for each beacon during a ranging cycle and returns the tracked
 * beacons when the cycle is finalized. addIBeacon adds the RSSI of a repeat sighting to the
 * existing RangedIBeacon. finalizeIBeacons commits the tracked entries' measurements, clears their
 * tracked flag and drops entries with no recent measurements. The callback is only stored and
 * returned.
 */
package com.ralnevan.sdk.ibeacon.service;

import android.util.Log;

import com.ralnevan.sdk.ibeacon.IBeacon;
import com.ralnevan.sdk.ibeacon.IBeaconManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RangeState {
	private static final String TAG = "RangeState";
	private Callback callback;
	private Map<IBeacon, RangedIBeacon> rangedIBeacons = new HashMap<IBeacon, RangedIBeacon>();

	public RangeState(Callback callback) {
		this.callback = callback;
	}

	public void addIBeacon(IBeacon iBeacon) {
		// The lookup relies on IBeacon equality and hashing, so a new object describing the same
		// beacon finds the existing entry.
		if (rangedIBeacons.containsKey(iBeacon)) {
			RangedIBeacon savediBeacon = rangedIBeacons.get(iBeacon);
			if (IBeaconManager.debug) {
				Log.d(TAG, "adding " + iBeacon.getProximityUuid()
						+ " to existing range for: "
						+ savediBeacon.getProximityUuid());
			}

			savediBeacon.addRangeMeasurement(iBeacon.getRssi());

		} else {
			if (IBeaconManager.debug) {
				Log.d(TAG, "adding " + iBeacon.getProximityUuid()
						+ " to new rangedIBeacon");
			}
			rangedIBeacons.put(iBeacon, new RangedIBeacon(iBeacon));
		}
	}

	public synchronized Collection<IBeacon> finalizeIBeacons() {
		Collection<IBeacon> trackedIBeacons = new ArrayList<IBeacon>();
		Map<IBeacon, RangedIBeacon> updatedMap = new HashMap<IBeacon, RangedIBeacon>();
		synchronized (rangedIBeacons) {
			for (IBeacon iBeacon : rangedIBeacons.keySet()) {
				RangedIBeacon rangedIBeacon = rangedIBeacons.get(iBeacon);
				if (rangedIBeacon.isTracked()) {
					rangedIBeacon.commitMeasurements();
					trackedIBeacons.add(rangedIBeacon);
				}
				// An entry is kept only while it still has measurements, even if it was not
				// tracked, so a beacon can miss a cycle and stay.
				if (!rangedIBeacon.noMeasurementsAvailable()) {
					rangedIBeacon.setTracked(false);
					updatedMap.put(iBeacon, rangedIBeacon);
				} else {
					if (IBeaconManager.debug) {
						Log.d(TAG,
								"Dumping iBeacon from RangeState because it has no recent measurements.");
					}
				}
			}
			// Replacing the map drops dumped entries without removing them during iteration.
			rangedIBeacons = updatedMap;
		}
		return trackedIBeacons;

	}

	public Callback getCallback() {
		return this.callback;
	}
}
