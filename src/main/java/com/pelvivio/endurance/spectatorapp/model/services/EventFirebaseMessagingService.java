/*
 * Handles Firebase Cloud Messaging callbacks. New registration tokens go to
 * CloudMessagingRegistrationService. For each incoming message, the data payload is copied into a
 * Bundle that EventNotificationManager turns into a notification. On Android O and later that
 * Bundle travels through a JobScheduler job run by FcmJobService; on older versions the send is
 * posted to the main looper. The body of a notification payload is only logged and is never
 * forwarded.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import arch.component.logger.MobileLog;

import com.pelvivio.endurance.spectatorapp.model.notification.EventNotificationManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class EventFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        MobileLog.i(EventFirebaseMessagingService.class, "onNewToken " + s);
        // Each rotated token is passed on at once by starting CloudMessagingRegistrationService
        // with this context.
        CloudMessagingRegistrationService.startService(this, s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        MobileLog.i(EventFirebaseMessagingService.class, "From: " + from);

        Bundle data = new Bundle();

        Map<String, String> dataMap = remoteMessage.getData();
        // An absent or empty data map leaves the Bundle empty, but processing still continues, so
        // EventNotificationManager receives an empty Bundle rather than nothing.
        if (dataMap != null && dataMap.size() > 0) {
            String strData = String.valueOf(dataMap);
            MobileLog.i(EventFirebaseMessagingService.class, "Message data payload: " + strData);
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                data.putString(entry.getKey(), entry.getValue());
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String notificationBody = remoteMessage.getNotification().getBody();
            MobileLog.i(EventFirebaseMessagingService.class, "Message EventNotification Body: " + notificationBody);
        }

        onMessageReceived(from, data);
    }

    private void onMessageReceived(String deviceId, Bundle extras) {
        // The delivery path is chosen by platform level: from O a scheduled job carries the
        // extras, and below O the send runs on the main thread through a Handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startWithJobScheduler(this, extras);
        } else {
            new Handler(getMainLooper()).post(() -> new EventNotificationManager(this).send(extras));
        }
    }


    private void startWithJobScheduler(Context context, Bundle data) {
        if (context == null || data == null) {
            return;
        }
        ComponentName componentName = new ComponentName(context.getPackageName(), FcmJobService.class.getName());
        Random random = new Random();
        // Scheduling with an id already in use replaces that job, so random ids keep jobs for
        // messages arriving close together apart in practice. An override deadline of 0 lets the
        // job run without waiting for constraints.
        JobInfo.Builder builder = new JobInfo.Builder(random.nextInt(), componentName).setOverrideDeadline(0);
        // Transient extras are held in memory and not persisted; FcmJobService reads them back
        // through getTransientExtras().
        builder.setTransientExtras(data);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }
}
