package com.ralnevan.sdk.location;

import android.content.Context;
import android.location.Location;

/**
 * Work done with a location the SDK has just found or been given.
 */
public abstract class LocationUpdateTask {

    /**
     * Runs on the caller's thread with the same location that was sent.
     */
    public abstract void performTask(Context context, Location location);
}
