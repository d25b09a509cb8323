/*
 * Restarts BeaconService whenever it receives a broadcast that carries an action; intents that are
 * null or have no action are ignored.
 */
package com.ralnevan.sdk.beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.util.Logger;

/**
 * Starts the beacon service when an intent with an action is received.
 */

public class BeaconReceiver extends BroadcastReceiver {

    protected static final String TAG = BeaconReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null && intent.getAction() != null) {
            Logger.i(TAG, "Received restart intent: " + intent.getAction());
            // Calling startService on a service that is already running only delivers another
            // onStartCommand.
            context.startService(new Intent(context, BeaconService.class));
        }
    }
}
