/*
 * An alarm listener whose wakeful trigger calls RalnevanMetricsManager.sendMetrics. The schedule
 * and getMaxAge share one interval, read from SdkData without a context.
 */
package com.ralnevan.sdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;
import com.ralnevan.sdk.wi.WakefulAlarmListener;

import java.util.Map;

/**
 * Uploads the stored metrics on a repeating alarm, every SdkData.getMetricsInterval().
 */
public class MetricsIntentService extends WakefulAlarmListener {

    public MetricsIntentService() {
        super("MetricsIntentService");
    }

    @Override
    public void onWakefulTrigger(Context context, Map<String, String> map) {
        RalnevanMetricsManager.sendMetrics(context);
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean ensureSchedule) {
        long interval = SdkData.getMetricsInterval();
        // The first upload comes one interval after scheduling and then every interval, inexactly;
        // ensureSchedule plays no part.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
    }

    @Override
    public long getMaxAge(Context context) {
        return SdkData.getMetricsInterval();
    }
}
