package com.ralnevan.sdk.alarm;

import android.content.Context;

import com.ralnevan.sdk.wi.AlarmScheduler;

/**
 * Alarm chores shared by the SDK.
 */
public final class AlarmHelper {

    private AlarmHelper() {
    }

    /** Cancels every SDK alarm, e.g. when the local database cannot be used. */
    public static void disableSdkAlarms(Context context) {
        // Every SDK alarm listener belongs in this list, or its alarm keeps firing after the
        // others are disabled.
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.cancel(context, new RegistrationIntentService());
        scheduler.cancel(context, new TagIntentService());
        scheduler.cancel(context, new MetricsIntentService());
        scheduler.cancel(context, new LocationIntentService());
    }
}
