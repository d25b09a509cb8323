/*
 * Reads the task type from the map, runs the matching registration step, and returns its result to
 * QueueAlarmListener, with the queue supplied by RegistrationQueueManger. Back-off lives in
 * QueueBackOff under this class's name, feeding the one-shot alarm of scheduleAlarms.
 */
package com.ralnevan.sdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ralnevan.sdk.DeliveryChannel;
import com.ralnevan.sdk.queue.QueueManger;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.util.Logger;

import java.util.Map;

/**
 * Runs the registration queue's tasks. A channel registration asks the push channel for a
 * registration id and stays at the head of the queue, retried with back-off, until the channel's
 * answer completes it (DeliveryChannel.handleOnRegisterationEvent).
 */
public class RegistrationIntentService extends com.ralnevan.sdk.wi.QueueAlarmListener {

    private static final String TAG = "RegistrationIntentService";

    public enum RegistrationType {
        C2DM_REGISTRATION, RALNEVAN_REGISTRATION, RALNEVAN_UPDATE
    }

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public boolean onQueueTrigger(Context context, Map<String, String> map) {
        // A null map, or one without REGISTRATION_TYPE, is logged and returns true, the same as
        // the default branch.
        String type = map == null ? null : map.get("REGISTRATION_TYPE");
        if (type == null) {
            Logger.e(TAG, "Registration task without REGISTRATION_TYPE: " + map);
            return true;
        }
        Logger.d(TAG, "Running registration task " + type);
        // valueOf throws IllegalArgumentException for a name outside the enum, so such a task
        // never reaches the default branch.
        switch (RegistrationType.valueOf(type)) {
            case C2DM_REGISTRATION:
                DeliveryChannel.register(context);
                // Returns false because the registration id arrives later by broadcast, and
                // C2DMIntentService passes it on to complete the task.
                return false;
            case RALNEVAN_REGISTRATION:
                return RalnevanRegistrationManager.register(context);
            case RALNEVAN_UPDATE:
                return RalnevanRegistrationManager.update(context);
            default:
                return true;
        }
    }

    @Override
    public void increaseBackOff(Context context) {
        QueueBackOff.increase(context, getClass());
    }

    @Override
    public void cancelBackOff(Context context) {
        QueueBackOff.cancel(context, getClass());
    }

    @Override
    public QueueManger getQueueManger(Context context) {
        return new RegistrationQueueManger(context);
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean ensureSchedule) {
        // With no back-off stored the wait is 0, so the alarm fires at once. After three failures
        // it is 120 s (30, then 60, then 120).
        QueueBackOff.schedule(context, getClass(), alarmManager, pendingIntent);
    }

    @Override
    public long getMaxAge(Context context) {
        return QueueBackOff.MAX_BACKOFF_MS;
    }
}
