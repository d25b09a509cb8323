package com.ralnevan.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * Utility class for scheduling listener alarms.
 *
 * A client can register a listener by calling one of the schedule methods directly;
 * {@link #ensureAlive(boolean)} reschedules all persisted listeners.
 */
public abstract class AbstractAlarmScheduler {

    /**
     * Used to build and register the pending intents; cancel takes its own context for the alarm
     * service.
     */
    private final Context context;
    private final String tag;

    static final String NAME = "com.ralnevan.WakefulIntentService",
            ALARM_EXTRA = "alarmExtra",
            LISTENER_NAME = "listenerName",
            LAST_ALARM = "lastAlarm";

    AbstractAlarmScheduler(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /**
     * Creates a pending intent for the given listener
     * @param listener the alarm listener
     * @param intent the intent to send to the alarm receiver
     */
    private PendingIntent getPendIntent(AlarmListener listener, Intent intent) {
        // The request code is the listener class name's hash and FLAG_UPDATE_CURRENT is set, so
        // each listener class owns one pending intent; scheduling again replaces its extras, and
        // cancel can rebuild a matching intent without them.
        intent.setClass(context, AlarmReceiver.class);
        intent.putExtra(LISTENER_NAME, listener.getClass().getName());
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, listener.getClass().getName().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Returns the persisted listeners, mapped to their alarm extras. */
    protected abstract Map<String, Map<String, String>> getListners();

    /**
     * Cancels the listener.
     *
     * @param context
     *            the app's context.
     */
    public void cancel(Context context, AlarmListener listener) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendIntent = getPendIntent(listener, new Intent());
        am.cancel(pendIntent);
        // Also drops the persisted entry, so ensureAlive will not bring this listener back.
        removeListener(listener.getClass().getName());
    }

    /**
     * Re-creates every persisted listener by reflection (each needs a public no-arg constructor)
     * and schedules it with its stored extras; forceUpdate is passed both as the force flag and as
     * ensureSchedule.
     */
    public void ensureAlive(boolean forceUpdate) {
        Map<String, Map<String, String>> listners = getListners();
        if (listners != null) {
            // A bad class name skips only that listener; the others are still rescheduled.
            for (String str : getListners().keySet()) {
                try {
                    AlarmListener listner = (AlarmListener) Class.forName(str).newInstance();
                    if (listner != null) {
                        schedule(listner, forceUpdate, listners.get(str), forceUpdate);
                    }
                } catch (ClassNotFoundException e) {
                    Logger.e(tag, "Couldn't rescudule alarms (ensure alive). Listener class not found", e);
                } catch (IllegalAccessException e) {
                    Logger.e(tag, "Couldn't rescudule alarms (ensure alive). Listener is not public or lacks public constructor", e);
                } catch (InstantiationException e) {
                    Logger.e(tag, "Couldn't rescudule alarms (ensure alive). Could not create instance of listener", e);
                }
            }
        } else {
            Logger.e(tag, "---- Couldn't rescudule alarms (ensure alive). listners list is empty. --") ;
        }
    }

    public void schedule(AlarmListener listener, boolean isForceUpdate, boolean ensureSchedule) {
        schedule(listener, isForceUpdate, null, ensureSchedule);
    }

    /**
     * Schedules an alarm for a listener if necessary.
     *
     * @param listener alarm listener class
     * @param isForceUpdate schedules the alarm if this is true, ignoring the time
     *            of the last alarm
     * @param ensureSchedule ensure that the alarm is scheduled with the alarm manager. E.g if
     *            the alarm manager was reset (e.g on boot) - the arm will be schedule through the
     *            alarm manager even if maxAge has not exceeded.
     * @param alarmExtra extras passed to the listener when the alarm fires, may be null
     */
    public void schedule(AlarmListener listener, boolean isForceUpdate, Map<String, String> alarmExtra, boolean ensureSchedule) {
        long last = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(listener.getClass().getName() + "_" + LAST_ALARM, 0);
        Logger.d(tag, "---- Schedule alarm,  listener: " + listener + 
                " , last alarm was at: " + last + " , is it force:"+isForceUpdate + " , Max age is: " + listener.getMaxAge(context) + " ----");
        // Schedules on first use, when forced, or when more than maxAge has passed since the last
        // trigger; a last time in the future (clock moved back) blocks scheduling until forced.
        // E.g. last 1000, now 5000, maxAge 3000 gives 4000 > 3000, so it schedules.
        if ((last == 0) || isForceUpdate || (System.currentTimeMillis() > last && (System.currentTimeMillis() - last) > listener.getMaxAge(context))) {
            // Persisted before arming so a reboot can restore the listener even if scheduling
            // fails afterwards.
            persistListener(listener.getClass().getName(), alarmExtra);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            if (alarmExtra != null) {
                // Extras travel as one JSON string, which the receiver parses back into a map.
                intent.putExtra(ALARM_EXTRA, new JSONObject(alarmExtra).toString());
            }

            PendingIntent pendIntent = getPendIntent(listener, intent);
            listener.scheduleAlarms(context, am, pendIntent, ensureSchedule);
        }
    }

    protected abstract void removeListener(String listenerName);

    protected abstract void persistListener(String listenerName, Map<String, String> alarmExtra);
}
