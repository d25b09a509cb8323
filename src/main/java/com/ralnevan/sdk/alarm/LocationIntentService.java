/*
 * An alarm listener whose trigger starts LocationUpdateService and whose schedule is a repeating
 * inexact wake-up alarm. The schedule and getMaxAge both use the same stored interval, read
 * through the context.
 */
package com.ralnevan.sdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.location.LocationUpdateService;
import com.ralnevan.sdk.wi.WakefulAlarmListener;

import java.util.Map;

/**
 * The repeating location alarm, every SdkData.getLocationInterval(); each trigger starts
 * LocationUpdateService, which finds the location and sends it.
 */
public class LocationIntentService extends WakefulAlarmListener {

    public LocationIntentService() {
        super("LocationIntentService");
    }

    @Override
    public void onWakefulTrigger(Context context, Map<String, String> map) {
        context.startService(new Intent(context, LocationUpdateService.class));
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean ensureSchedule) {
        long interval = SdkData.getLocationInterval(context);
        // The first trigger comes one interval from now, not at once. With 3 600 000 ms the first
        // run is about an hour after scheduling, and inexact repeating lets the system shift runs
        // to batch wake-ups.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
    }

    @Override
    public long getMaxAge(Context context) {
        return SdkData.getLocationInterval(context);
    }
}
