/*
 * Drives push handling end to end against a local event server that is started before each test
 * and stopped after it. A Firebase callback is invoked directly, and the job it schedules is
 * pulled from the JobScheduler and run by hand. The test then checks stored data, server requests
 * and posted notifications. The push helper is the shared path: it builds a RemoteMessage from
 * key/value pairs, hands it to EventFirebaseMessagingService and runs the FcmJobService job that
 * carries it. Tests share process-wide state: the message repository, the signed-in user and the
 * favourites stored per event.
 */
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.MessageRepository;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.model.message.MessageDetailsActivity;
import com.pelvivio.endurance.spectatorapp.model.notification.NotificationListActivity;
import com.pelvivio.endurance.spectatorapp.model.notification.NotificationListActivityTest;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventFirebaseMessagingServiceTest {

    private EventServer mServer;
    /**
     * Application context used for system services and for resolving notification taps against the
     * manifest.
     */
    private final Context mContext = EventApp.getApplication();

    @Before
    public void startServer() throws Exception {
        // A server of its own per test, so the requests that getRequests returns were made during
        // this test.
        mServer = EventServerRule.startDevServer();
    }

    @After
    public void stopServer() {
        // Paired with startServer, so every test begins and ends with its own server.
        mServer.stop();
    }

    /**
     * Scheduled jobs stay pending here until a test looks them up and runs them itself.
     */
    private JobScheduler jobs() {
        return (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void aNewTokenIsRegisteredWithTheDevice() throws Exception {
        // Only create() is run, so the service exists but is never started; onNewToken is called
        // directly, as Firebase would call it.
        EventFirebaseMessagingService messaging = Robolectric.buildService(EventFirebaseMessagingService.class).create().get();
        messaging.onNewToken("token-1");

        // the registration is queued as work of CloudMessagingRegistrationService; run it as the system would
        JobInfo work = jobs().getPendingJob(1);
        // Job id 1 must hold the queued registration; checking its service class guards against
        // running the wrong work.
        assertEquals(CloudMessagingRegistrationService.class.getName(), work.getService().getClassName());
        CloudMessagingRegistrationService registration =
                Robolectric.buildService(CloudMessagingRegistrationService.class).create().get();
        // The same token that onNewToken received goes in as the GCM_REGISTRATION_ID extra, so the
        // device posted to the server must carry it.
        registration.onHandleWork(new Intent().putExtra(CloudMessagingRegistrationService.GCM_REGISTRATION_ID, "token-1"));

        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));
        // The device reaches the server asynchronously, so the test waits until DeviceManager
        // marks it registered before it reads the recorded requests.
        EventServerRule.waitFor(() -> DeviceManager.isDeviceRegistered(mContext));
        List<String> registrations = mServer.getRequests("POST", "device");
        // The last POST to device is the newest registration; any earlier ones are ignored.
        JsonObject device = JsonParser.parseString(registrations.get(registrations.size() - 1)).getAsJsonObject();
        assertEquals("token-1", device.get("notificationToken").getAsString());
    }

    /** Hands the push in as Firebase delivers it and runs the FcmJobService job it schedules. */
    private void push(String... keysAndValues) throws Exception {
        // Arguments alternate key and value: push("id", "12", "eventId", "1") gives {id=12,
        // eventId=1}. A repeated key keeps its later value, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A fresh service instance per push, created but not started, receives the message
        // directly.
        Robolectric.buildService(EventFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, null));

        // the push travels as the transient extras of an FcmJobService job
        JobInfo job = jobs().getAllPendingJobs().get(0);
        // The first pending job is taken as this push's job, so no other job may be pending here;
        // cancelling it at the end keeps this true for a later push in the same test.
        assertEquals(FcmJobService.class.getName(), job.getService().getClassName());
        JobParameters parameters = null;
        // JobParameters is built reflectively from the public constructor with the matching
        // parameter count. Only the job id and the transient extras holding the push data are real
        // values; the rest are null, zero or false. If no constructor matches, parameters stays
        // null.
        for (Constructor<?> constructor : JobParameters.class.getConstructors()) {
            if (constructor.getParameterCount() == 13) {
                parameters = (JobParameters) constructor.newInstance(null, null, job.getId(), null,
                        job.getTransientExtras(), null, 0, false, false, false, null, null, null);
            }
        }
        // Runs the job synchronously on the test thread; work it hands off may finish later, which
        // is why callers wait with waitFor.
        Robolectric.buildService(FcmJobService.class).create().get().onStartJob(parameters);
        // Removes the job from the pending list so the next push's get(0) finds only its own job.
        jobs().cancel(job.getId());
    }

    /** The notification's tap, checked to reach a screen the manifest declares. */
    private Intent tapOf(Notification notification) {
        // The Intent that the notification's PendingIntent wraps.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // resolveActivity returns null when no declared activity matches, which fails the test
        // before the caller looks at the component.
        assertNotNull(mContext.getPackageManager().resolveActivity(open, 0));
        return open;
    }

    /**
     * The push holds only the message id and event id; the title, the earlier message and the tap
     * target all come from the server sync that the push triggers.
     */
    @Test
    public void aPushedMessageIsSyncedWithTheOnesBeforeItAndItsNotificationOpensIt() throws Exception {
        // message 12 is pushed with its id only, before the list's first sync
        push("id", "12", "eventId", "1");

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted only after the message is fetched, so the test waits until at
        // least one exists.
        EventServerRule.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The title comes from the server's message 12, not from the push.
        assertEquals("Start moved", shadowOf(notification).getContentTitle().toString());
        List<Message> stored = MessageRepository.getInstance().getList().toBlocking().first();
        // Two messages are stored, the pushed one and the one before it; the earlier one comes
        // first in the list.
        assertEquals(2, stored.size());
        assertEquals("Welcome", stored.get(0).getTitle());
        Intent open = tapOf(notification);
        assertEquals(MessageDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The tap carries the whole message as a Serializable extra, and the event id under
        // "key_event_iD".
        assertEquals("12", ((Message) open.getSerializableExtra(MessageDetailsActivity.MESSAGE_INFO)).getId());
        assertEquals("1", open.getStringExtra("key_event_iD"));
    }

    /**
     * One device signs in as the requester, then as the tracked participant, then as the requester
     * again. This lets a single test create a request on the server, receive its push, answer it
     * and receive the accept push.
     */
    @Test
    public void trackingRequestAndAcceptPushesPostNotificationsThatOpenTheirScreens() throws Exception {
        NotificationListActivityTest.openGpsEvent();
        // Sam follows Ana (stored as the favourites sync stores her) and asks to track her
        NotificationListActivityTest.signIn("sam-phone", 9, "sam@example.com", "Sam", "Lee");
        // Stored under event "90" with id and participantId both 501, the same participant that
        // the tracking calls name.
        ParticipantManager.saveOrUpdateParticipant("90",
                new Gson().fromJson("{\"id\":\"501\",\"participantId\":\"501\",\"firstName\":\"Ana\"}", ParticipantEntity.class));
        // Blocking on the reply makes sure the request exists on the server before the other user
        // signs in.
        ParticipantManager.requestTrack("501").toBlocking().first();

        // Ana's phone gets the request push: the requests are synced and the notification opens their list
        NotificationListActivityTest.signIn("ana-phone", 501, "ana@example.com", "Ana", "Silva");
        // The request id is read back from the server as the tracked user sees it, then sent in
        // the push the way the server's push would carry it.
        long requestId = EventService.loadTrackRequests("ana-phone", null, "90").toBlocking().first().get(0).getRequestId();
        push("action", "TrackingRequest", "trackingRequestId", String.valueOf(requestId), "eventId", "90",
                "title", "Tracking request", "content", "Sam Lee wants to follow you.");
        // Syncing is asynchronous; the test waits until the local list for event 90 holds exactly
        // one request.
        EventServerRule.waitFor(() -> TrackManager.loadTrackRequests("90").toBlocking().first().size() == 1);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both tracking notifications use id 30000 and differ by tag: here the tag is the request
        // id, and for the accept it is the participant id.
        Notification request = shadowOf(manager).getNotification(String.valueOf(requestId), 30000);
        // The content text is taken straight from the push's "content" value.
        assertEquals("Sam Lee wants to follow you.", shadowOf(request).getContentText().toString());
        assertEquals(NotificationListActivity.class.getName(), tapOf(request).getComponent().getClassName());
        // the request's row cancels it once answered
        ParticipantManager.acceptTrack(requestId).toBlocking().first();
        TrackManager.cancelNotificationByIds(String.valueOf(requestId));
        // Cancelling by the request id removes the notification tagged with it, so the lookup now
        // returns null.
        assertNull(shadowOf(manager).getNotification(String.valueOf(requestId), 30000));

        // Sam's phone gets the accept push: Ana is marked accepted and the notification opens her details
        NotificationListActivityTest.signIn("sam-phone", 9, "sam@example.com", "Sam", "Lee");
        push("action", "TrackingAccept", "participantId", "501", "eventId", "90");
        // No wait is needed here: the favourite stored under event 90 already has its accepted
        // status when push returns.
        assertEquals(TrackManager.STATUS_ACCEPTED,
                ParticipantManager.getParticipants("90").get(0).getTrackingRequestStatus());
        Intent details = tapOf(shadowOf(manager).getNotification("501", 30000));
        assertEquals(ParticipantDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("501", details.getStringExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID));
    }

    /**
     * Favourites are kept per event. An accept for event 91 must update only that event's list and
     * must not pull the open event's favourite into it.
     */
    @Test
    public void anAcceptPushForAnotherEventKeepsTheOpenEventsFavouritesOutOfThatEvent() throws Exception {
        // Ana is a favourite of event 91, Bo one of the event the app has open
        ParticipantManager.saveOrUpdateParticipant("91",
                new Gson().fromJson("{\"id\":\"501\",\"participantId\":\"501\",\"firstName\":\"Ana\"}", ParticipantEntity.class));
        // Participant 502 is saved under whatever event the app currently has open.
        ParticipantManager.saveOrUpdateParticipant(ConfigurationManager.loadEventId(),
                new Gson().fromJson("{\"id\":\"502\",\"participantId\":\"502\",\"firstName\":\"Bo\"}", ParticipantEntity.class));

        push("action", "TrackingAccept", "participantId", "501", "eventId", "91");
        List<ParticipantEntity> favourites = ParticipantManager.getParticipants("91");
        // A single favourite shows that 502 was not copied into event 91.
        assertEquals(1, favourites.size());
        assertEquals(TrackManager.STATUS_ACCEPTED, favourites.get(0).getTrackingRequestStatus());
    }
}
