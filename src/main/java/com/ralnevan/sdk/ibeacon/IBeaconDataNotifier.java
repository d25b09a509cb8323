package com.ralnevan.sdk.ibeacon;

/**
 * Receives the data an IBeaconDataFactory was asked for about an iBeacon. The tree has no data
 * provider, so no callback is declared yet.
 */
public interface IBeaconDataNotifier {
}
