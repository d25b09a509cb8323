/*
 * Runs on the intent service's worker thread: asks a LocationManger for a fix, waiting up to the
 * stored timeout, then hands any fix back to the same LocationManger to send.
 */
package com.ralnevan.sdk.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.util.Logger;

/**
 * One repeating location update: finds the location within the stored timeout and sends it.
 */
public class LocationUpdateService extends IntentService {

    private static final String TAG = "LocationUpdateService";

    public LocationUpdateService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocationManger locationManger = new LocationManger(this);
        // The stored timeout is in seconds and obtainLocation takes milliseconds, so 30 becomes
        // 30000; the 1000L literal makes the product a long.
        Location location = locationManger.obtainLocation(SdkData.getLocationUpdateTimeoutInSecs(this) * 1000L);
        // With no fix, nothing is sent on this run.
        if (location == null) {
            Logger.w(TAG, "No location found for the repeating update");
            return;
        }
        locationManger.sendLocation(this, location);
    }
}
