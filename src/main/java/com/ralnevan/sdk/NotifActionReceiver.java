package com.ralnevan.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.sdk.Constants.Extra;
import com.ralnevan.sdk.api.NotificationsPreference;
import com.ralnevan.sdk.util.Logger;

/**
 * Receives the tap on a notification shown by NotificationsUtility and opens the activity given
 * with it (NOTIF_ACTION_CLASS), or the app's launch activity, passing the push payload on as
 * extras. Flags come from NOTIF_ACTION_FLAGS, or from NotificationsPreference when none were given.
 */
public class NotifActionReceiver extends BroadcastReceiver {

    private static final String TAG = "NotifActionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Copied so that removing the routing extras below leaves the received intent untouched.
        // Missing extras give an empty payload.
        Bundle payload = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        Class<?> activityClass = (Class<?>) payload.getSerializable(Extra.NOTIF_ACTION_CLASS);
        // 0 stands for "none given", so the stored preference applies instead; an explicit 0
        // cannot be passed through.
        int flags = payload.getInt(Extra.NOTIF_ACTION_FLAGS, 0);
        // Taken out so the opened activity receives only the push payload.
        payload.remove(Extra.NOTIF_ACTION_CLASS);
        payload.remove(Extra.NOTIF_ACTION_FLAGS);

        Intent open;
        if (activityClass != null) {
            open = new Intent(context, activityClass);
        } else {
            // Null when the package has no launcher activity; then the tap opens nothing.
            open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (open == null) {
                Logger.e(TAG, "No activity to open for the notification");
                return;
            }
        }
        if (flags == 0) {
            flags = NotificationsPreference.getFlags(context);
        }
        // started from a receiver, so it needs a task of its own
        open.addFlags(flags | Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtras(payload);
        Logger.d(TAG, "Opening " + open.getComponent() + " for a notification");
        context.startActivity(open);
    }
}
