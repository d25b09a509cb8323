package com.ralnevan.sdk.c2dm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives the push channel's REGISTRATION and RECEIVE broadcasts and hands them, under a wake
 * lock, to C2DMIntentService.
 */
public class C2DMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (C2DMessaging.REGISTRATION_CALLBACK_INTENT.equals(action) || C2DMessaging.RECEIVE_INTENT.equals(action)) {
            // The copy keeps the action and extras; only the target class changes. The wake lock
            // lasts until the service completes the intent.
            Intent service = new Intent(intent);
            service.setClass(context, C2DMIntentService.class);
            startWakefulService(context, service);
        }
    }
}
