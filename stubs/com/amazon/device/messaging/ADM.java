// Stand-in for Amazon Device Messaging's com.amazon.device.messaging.ADM (not served). ADM is part
// of Amazon devices, not of the app: the build leaves this class out of the classes it runs with
// (see pom.xml), so DeliveryChannel.isADMAvailable() is false here as on any non-Amazon device.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    /** Asks ADM for a registration id; the answer would reach the app's ADMMessageHandler. */
    public void startRegister() {
        // Always throws, unlike ADM, which starts registration asynchronously.
        throw new UnsupportedOperationException("ADM is only available on Amazon devices");
    }
}
