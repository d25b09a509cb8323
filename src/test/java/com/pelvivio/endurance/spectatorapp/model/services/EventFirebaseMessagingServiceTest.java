package com.pelvivio.endurance.spectatorapp.model.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.MessageRepository;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.message.MessageDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eventserver.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventFirebaseMessagingServiceTest {

    private EventServer mServer;
    private final Context mContext = EventApp.getApplication();

    @Before
    public void startServer() throws Exception {
        mServer = EventServerRule.startDevServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private JobScheduler jobs() {
        return (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void aNewTokenIsRegisteredWithTheDevice() throws Exception {
        EventFirebaseMessagingService messaging = Robolectric.buildService(EventFirebaseMessagingService.class).create().get();
        messaging.onNewToken("token-1");

        // the registration is queued as work of CloudMessagingRegistrationService; run it as the system would
        JobInfo work = jobs().getPendingJob(1);
        assertEquals(CloudMessagingRegistrationService.class.getName(), work.getService().getClassName());
        CloudMessagingRegistrationService registration =
                Robolectric.buildService(CloudMessagingRegistrationService.class).create().get();
        registration.onHandleWork(new Intent().putExtra(CloudMessagingRegistrationService.GCM_REGISTRATION_ID, "token-1"));

        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));
        EventServerRule.waitFor(() -> DeviceManager.isDeviceRegistered(mContext));
        List<String> registrations = mServer.getRequests("POST", "device");
        JsonObject device = JsonParser.parseString(registrations.get(registrations.size() - 1)).getAsJsonObject();
        assertEquals("token-1", device.get("notificationToken").getAsString());
    }

    @Test
    public void aMessageBecomesANotificationThatOpensIt() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("id", "77");
        data.put("title", "Start delayed");
        data.put("content", "The start moves to 7:30.");
        data.put("eventId", "1");
        Robolectric.buildService(EventFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, null));

        // the message travels as the transient extras of an FcmJobService job
        JobInfo job = jobs().getAllPendingJobs().get(0);
        assertEquals(FcmJobService.class.getName(), job.getService().getClassName());
        JobParameters parameters = null;
        for (Constructor<?> constructor : JobParameters.class.getConstructors()) {
            if (constructor.getParameterCount() == 13) {
                parameters = (JobParameters) constructor.newInstance(null, null, job.getId(), null,
                        job.getTransientExtras(), null, 0, false, false, false, null, null, null);
            }
        }
        Robolectric.buildService(FcmJobService.class).create().get().onStartJob(parameters);

        Message stored = MessageRepository.getInstance().get("77").toBlocking().first();
        assertEquals("Start delayed", stored.getTitle());
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Start delayed", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("77", ((Message) open.getSerializableExtra(MessageDetailsActivity.MESSAGE_INFO)).getId());
        assertEquals("1", open.getStringExtra("key_event_iD"));
    }
}
