package com.ralnevan.sdk.wi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Map;

/**
 * Work run on an alarm. Implementations need a public no-argument constructor: the alarm receiver
 * and the scheduler create them by class name.
 */
public interface AlarmListener {

    /**
     * Arms the alarm manager with the pending intent that reaches the alarm receiver.
     *
     * @param ensureSchedule arm it even when an alarm for this listener may already be set
     */
    void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean ensureSchedule);

    /** Milliseconds after the last trigger past which an unforced schedule arms the alarm again. */
    long getMaxAge(Context context);

    /** Called by the alarm receiver with the extras the alarm was scheduled with (may be null). */
    void onTrigger(Context context, Map<String, String> map);
}
