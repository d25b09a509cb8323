package com.ralnevan.sdk.ibeacon.simulator;

import com.ralnevan.sdk.ibeacon.IBeacon;

import java.util.List;

/**
 * Supplies simulated iBeacons, e.g. for debugging.
 */
public interface BeaconSimulator {
	/**
	 * @return simulated iBeacons the library should use
	 */
	public List<IBeacon> getBeacons();
}
