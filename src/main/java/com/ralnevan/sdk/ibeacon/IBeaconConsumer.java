package com.ralnevan.sdk.ibeacon;

/**
 * A component bound to the IBeaconManager; told when the manager is ready for monitoring and
 * ranging.
 */
public interface IBeaconConsumer {

    /**
     * Called on the main thread, and only if the consumer is still bound then.
     */
    void onIBeaconServiceConnect();
}
