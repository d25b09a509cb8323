// Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADMMessageHandlerBase (not
// served): the intent service ADM hands messages and registration results to.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every intent goes to onMessage; ADM's base also delivers registration results.
        onMessage(intent);
    }
}
