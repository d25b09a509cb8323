/*
 * Builds the REGISTER intent aimed at the Google services framework package, with a pending intent
 * and the sender id from SdkData, and starts it as a service. The call returns at once, and the
 * result comes back later as a broadcast.
 */
package com.ralnevan.sdk.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.util.Logger;

/**
 * Requests a registration id from the C2DM/GCM push channel for the stored sender id; the channel
 * answers with a REGISTRATION broadcast, received by C2DMBroadcastReceiver.
 */
public final class C2DMessaging {

    private static final String TAG = "C2DMessaging";

    public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
    /**
     * C2DMBroadcastReceiver and C2DMIntentService both match actions against this string and
     * RECEIVE_INTENT.
     */
    public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String RECEIVE_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
    public static final String EXTRA_SENDER = "sender";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    public static final String GSF_PACKAGE = "com.google.android.gsf";

    private C2DMessaging() {
    }

    public static void register(Context context) {
        Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
        // Limits the service intent to that one package; without it the intent is implicit, which
        // newer Android releases reject in startService.
        registrationIntent.setPackage(GSF_PACKAGE);
        // identifies this app to the channel
        registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
                PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        registrationIntent.putExtra(EXTRA_SENDER, SdkData.getSenderId(context));
        Logger.d(TAG, "Requesting a registration id for sender " + SdkData.getSenderId(context));
        // startService only queues the request, so failures show up later as an error extra on the
        // REGISTRATION broadcast, not here.
        context.startService(registrationIntent);
    }
}
