package com.ralnevan.sdk.ibeacon;

import com.ralnevan.sdk.ibeacon.client.DataProviderException;

/**
 * Told when data about an iBeacon asked of an IBeaconDataFactory arrives, or why it could not.
 */
public interface IBeaconDataNotifier {

    /** exception is null on success. */
    void iBeaconDataUpdate(IBeacon iBeacon, DataProviderException exception);
}
