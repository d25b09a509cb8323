package com.ralnevan.sdk.adm;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.ralnevan.sdk.Constants.Feedback;
import com.ralnevan.sdk.DeliveryChannel;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.util.Logger;

/**
 * Handles the ADM callbacks (messages, registration, unregistration) and passes them on to the SDK.
 */

public class ADMMessageHandler extends ADMMessageHandlerBase {

    private static final String TAG = ADMMessageHandler.class.getName();

    /**
     * ADM's intent service base class needs a public no-argument constructor and a name for its
     * worker thread; the class name is used as that name.
     */
    public ADMMessageHandler() {
        super(ADMMessageHandler.class.getName());
    }

    /**
     * Designated as a BroadcastReceiver via the AndroidManifest.xml file so that the relevant ADM
     * intents can be received from ADM and handed to {@link ADMMessageHandler}.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver {

        public MessageAlertReceiver() {
            // Ties this receiver to ADMMessageHandler so that the ADM intents it gets are passed
            // to that handler class.
            super(ADMMessageHandler.class);
        }
    }


    /**
     * Hands the received message to DeliveryChannel.
     */
    @Override
    protected void onMessage(Intent intent) {
        DeliveryChannel channel = new DeliveryChannel();
        channel.handleReceivedMassages(getApplicationContext(), intent);
    }

    /**
     * Called when the device is registered successfully with Amazon ADM.
     *
     * @param newRegistrationId the registration id given by ADM
     */
    @Override
    protected void onRegistered(String newRegistrationId) {
        DeliveryChannel channel = new DeliveryChannel();
        channel.handleOnRegisterationEvent(getApplicationContext(), newRegistrationId);
    }

    @Override
    protected void onRegistrationError(String s) {
        // The ADM error string is passed on to the app as the payload of an SDK_ERROR feedback
        // broadcast.
        DeliveryChannel.broadcastFeedback(getApplicationContext(), Feedback.SDK_ERROR, null, s);
    }

    @Override
    protected void onUnregistered(String s) {
        Logger.i(TAG, "---- Unregistered successfully with C2DM. ----");
        DeliveryChannel.broadcastFeedback(getApplicationContext(), Feedback.SDK_UNREGISTERD, null, null);
        // After unregistering, the pending registration request is marked as failed.
        new RegistrationQueueManger(getApplicationContext()).failed();

    }
}
