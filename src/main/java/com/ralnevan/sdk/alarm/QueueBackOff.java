package com.ralnevan.sdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ralnevan.sdk.Preferences;

/**
 * Back-off of the queue listeners: the first run is at once, each failure doubles the wait from
 * 30 seconds up to one hour, and a success resets it.
 */
final class QueueBackOff {

    static final long FIRST_BACKOFF_MS = 30 * 1000L;
    static final long MAX_BACKOFF_MS = 60 * 60 * 1000L;
    private static final String KEY_PREFIX = "backoff_";

    private QueueBackOff() {
    }

    static long get(Context context, Class<?> listenerClass) {
        // Stored per listener class name, so each queue backs off on its own. The result is 0 when
        // nothing is stored.
        return Preferences.getLong(context, KEY_PREFIX + listenerClass.getName(), 0L);
    }

    static void increase(Context context, Class<?> listenerClass) {
        long current = get(context, listenerClass);
        // From 0 (never failed, or reset) it goes to 30 s, then 60 s, 120 s and on up to 1920 s,
        // then 3600 s. The cap also keeps the doubling from overflowing.
        long next = current == 0 ? FIRST_BACKOFF_MS : Math.min(current * 2, MAX_BACKOFF_MS);
        Preferences.setLong(context, KEY_PREFIX + listenerClass.getName(), next);
    }

    static void cancel(Context context, Class<?> listenerClass) {
        // Removing the key returns get() to 0, so the next schedule fires at once.
        Preferences.remove(context, KEY_PREFIX + listenerClass.getName());
    }

    /** Arms a single alarm after the listener's current back-off. */
    static void schedule(Context context, Class<?> listenerClass, AlarmManager am, PendingIntent pendingIntent) {
        // With no back-off stored, the alarm is due now; this is the immediate first run.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + get(context, listenerClass), pendingIntent);
    }
}
