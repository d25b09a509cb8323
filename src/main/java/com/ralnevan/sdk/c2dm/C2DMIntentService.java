/*
 * Runs each intent from C2DMBroadcastReceiver on IntentService's worker thread, dispatching by
 * action and ignoring other actions. For a registration answer, an error string wins first, then
 * the unregistered flag, then the id; an answer with none of these does nothing.
 */
package com.ralnevan.sdk.c2dm;

import android.app.IntentService;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.ralnevan.sdk.Constants.Feedback;
import com.ralnevan.sdk.DeliveryChannel;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.util.Logger;

/**
 * Handles the push channel's answers: a registration id goes to
 * DeliveryChannel.handleOnRegisterationEvent, a message to DeliveryChannel.handleReceivedMassages.
 */
public class C2DMIntentService extends IntentService {

    private static final String TAG = "C2DMIntentService";

    public C2DMIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            if (C2DMessaging.REGISTRATION_CALLBACK_INTENT.equals(action)) {
                handleRegistration(intent);
            } else if (C2DMessaging.RECEIVE_INTENT.equals(action)) {
                // A new DeliveryChannel is made for each message and given the application context
                // rather than the service.
                new DeliveryChannel().handleReceivedMassages(getApplicationContext(), intent);
            }
        } finally {
            // In finally so the wake lock taken by startWakefulService is released even when
            // handling throws.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void handleRegistration(Intent intent) {
        String registrationId = intent.getStringExtra(C2DMessaging.EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(C2DMessaging.EXTRA_ERROR);
        if (error != null) {
            Logger.e(TAG, "Registration with the push channel failed: " + error);
            DeliveryChannel.broadcastFeedback(getApplicationContext(), Feedback.SDK_ERROR, null, error);
            // Tells the registration queue the channel registration failed, since no id will
            // arrive to complete it.
            new RegistrationQueueManger(getApplicationContext()).failed();
        } else if (intent.getStringExtra(C2DMessaging.EXTRA_UNREGISTERED) != null) {
            Logger.i(TAG, "Unregistered from the push channel");
            DeliveryChannel.broadcastFeedback(getApplicationContext(), Feedback.SDK_UNREGISTERD, null, null);
        } else if (registrationId != null) {
            new DeliveryChannel().handleOnRegisterationEvent(getApplicationContext(), registrationId);
        }
    }
}
