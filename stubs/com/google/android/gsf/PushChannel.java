// Stand-in for the C2DM/GCM push channel: Google's registration service (the
// com.google.android.c2dm.intent.REGISTER service of com.google.android.gsf) and the push
// delivery. It answers a REGISTER request with a REGISTRATION broadcast carrying a registration
// id, and delivers a message as a RECEIVE broadcast, both to the requesting app's package, as the
// real channel does.
package com.google.android.gsf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public final class PushChannel {

    public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private PushChannel() {
    }

    /** True for a registration request sent to the channel's service. */
    public static boolean isRegisterRequest(Intent intent) {
        return intent != null && REGISTER.equals(intent.getAction());
    }

    /**
     * Answers a REGISTER request: a new registration id for the sender, or the error
     * "MISSING_SENDER" when the request names none. Returns the id, or null on error.
     */
    public static String answerRegistration(Context context, Intent request) {
        String sender = request.getStringExtra("sender");
        Intent answer = new Intent(REGISTRATION);
        answer.setPackage(appPackage(context, request));
        String registrationId = null;
        if (sender == null || sender.length() == 0) {
            answer.putExtra("error", "MISSING_SENDER");
        } else {
            registrationId = "APA91b" + sender + "_" + UUID.randomUUID().toString().replace("-", "");
            answer.putExtra("registration_id", registrationId);
        }
        context.sendBroadcast(answer);
        return registrationId;
    }

    /** Delivers a push message with the given payload to the app. */
    public static void push(Context context, Bundle payload) {
        Intent message = new Intent(RECEIVE);
        message.setPackage(context.getPackageName());
        message.putExtras(payload);
        context.sendBroadcast(message);
    }

    private static String appPackage(Context context, Intent request) {
        PendingIntent app = request.getParcelableExtra("app");
        String creator = app == null ? null : app.getCreatorPackage();
        return creator != null ? creator : context.getPackageName();
    }
}
