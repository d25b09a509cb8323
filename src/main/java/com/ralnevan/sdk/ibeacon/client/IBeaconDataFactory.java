/*
 * Requests data for a beacon; since the method returns nothing, results must come back through the
 * supplied notifier.
 */
package com.ralnevan.sdk.ibeacon.client;

import com.ralnevan.sdk.ibeacon.IBeacon;
import com.ralnevan.sdk.ibeacon.IBeaconDataNotifier;

public interface IBeaconDataFactory {

	public abstract void requestIBeaconData(IBeacon iBeacon,
			IBeaconDataNotifier iBeaconDataNotifier);
}
