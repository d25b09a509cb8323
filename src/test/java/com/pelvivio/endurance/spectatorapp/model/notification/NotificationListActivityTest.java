/*
 * Tests the track-request flow against the rule's fake server, switching the app between phones by
 * signing in again before each step. In the first test the participant enables her own tracking to
 * get a code. A spectator then requests tracking, is refused with a wrong code and accepted with
 * the right one. The participant accepts from the notification list, and the spectator stops
 * tracking. The second test has two spectators request, checks each request shows once, declines
 * one row, accepts the other, and has each requester sync to read the answer.
 */
package com.pelvivio.endurance.spectatorapp.model.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.model.event.UserManager;
import com.pelvivio.endurance.spectatorapp.model.event.data.User;
import com.pelvivio.endurance.spectatorapp.model.internet.EventError;
import com.pelvivio.endurance.spectatorapp.model.pojo.TrackParticipantRequest;
import com.pelvivio.endurance.spectatorapp.model.singleapp.EventSplashActivity;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.passport.data.MobileUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: a spectator asks to track a participant, validates the participant's code and stops;
 * the participant accepts the request in the notification list.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListActivityTest {

    /**
     * The rule's server answers the app's calls and records each request body, which last() reads
     * back.
     */
    @Rule
    public EventServerRule mServer = new EventServerRule();

    /** Signs this device in as the given user. */
    public static void signIn(String device, long userId, String email, String first, String last) throws Exception {
        // The device UUID is written first so the device login below registers under it; writing
        // another UUID later is what moves the test to another phone.
        RxPreferenceUtils.getCommonRxSharedPreferences().getString("key_device_app_uuid", "").set(device);
        MobileUser user = new MobileUser();
        user.setUserId(userId);
        user.setEmail(email);
        user.setFirstName(first);
        user.setLastName(last);
        // The user is stored before loginDevice so the login goes out as this user; blocking on
        // first() makes the switch complete before the caller's next server call.
        UserManager.saveEventUser(new User(user));
        DeviceManager.loginDevice(EventApp.getApplication()).toBlocking().first();
    }

    /**
     * Makes event 90 the app's event and runs its splash screen until the splash finishes, so
     * later calls work against that event.
     */
    public static void openGpsEvent() throws Exception {
        // event 90 (GPS-tracked, over only in 2099) as the app's event
        ConfigurationManager.saveCustomEventId(EventApp.getApplication(), 90);
        // An Event holding only its id is what goes into the splash's intent extra.
        Event event = new Gson().fromJson("{\"eventId\":90}", Event.class);
        Intent intent = new Intent(EventApp.getApplication(), EventSplashActivity.class)
                .putExtra(EventSplashActivity.KEY_EVENT, event);
        Activity splash = Robolectric.buildActivity(EventSplashActivity.class, intent).setup().get();
        // waitFor polls until the splash finishes, which marks its loading as done.
        EventServerRule.waitFor(splash::isFinishing);
    }

    @Test
    public void requestValidateAcceptAndStopTracking() throws Exception {
        openGpsEvent();
        // Ana turns her tracking on: the server gives her tracking code
        signIn("ana-phone", 501, "ana@example.com", "Ana", "Silva");
        // The code returned here is the one the spectator must later present; it is read while the
        // participant is signed in.
        String code = EventService.trackParticipant(
                TrackParticipantRequest.createEnableMyGpsTrackingRequest("501")).toBlocking().first();

        // a spectator asks to track Ana, then checks a wrong and the right code
        signIn("sam-phone", 9, "sam@example.com", "Sam", "Lee");
        // A request alone leaves the status at REQUESTED.
        assertEquals("REQUESTED", ParticipantManager.requestTrack("501").toBlocking().first());
        // With "0000" the call must fail: the blocking call throws a RuntimeException, and the
        // test expects the server's EventError as its cause.
        try {
            ParticipantManager.addTrackingParticipant(EventApp.getApplication(), "501", "0000")
                    .toBlocking().first();
            fail("a wrong tracking code was taken");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof EventError);
        }
        ParticipantManager.addTrackingParticipant(EventApp.getApplication(), "501", code).toBlocking().first();

        // Ana's notification list shows the request; she accepts it
        signIn("ana-phone", 501, "ana@example.com", "Ana", "Silva");
        // The list is opened under the participant's sign-in; rows arrive asynchronously, so the
        // test waits for exactly one.
        Activity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        EventServerRule.waitFor(() -> rows.getChildCount() == 1);
        TextView desc = rows.getChildAt(0).findViewById(R.id.participant_track_desc);
        // The text is built from the first and last name the spectator signed in with.
        assertEquals("Sam Lee wants to follow you.", desc.getText().toString());
        rows.getChildAt(0).findViewById(R.id.participant_track_approve).performClick();
        // Approving posts to participant/track; the newest such POST must carry ACCEPTED and the
        // request's id.
        EventServerRule.waitFor(() -> last("POST").contains("ACCEPTED"));
        assertTrue(last("POST").contains("\"requestId\""));

        // the spectator stops tracking: Ana has no request left
        signIn("sam-phone", 9, "sam@example.com", "Sam", "Lee");
        // After the spectator deletes, the server holds no request for the participant's device in
        // the current event.
        ParticipantManager.deleteTrackingParticipant(EventApp.getApplication(), "501").toBlocking().first();
        assertEquals(0, EventService.loadTrackRequests("ana-phone", null,
                ConfigurationManager.loadEventId()).toBlocking().first().size());
    }

    @Test
    public void eachRequestShowsOnceAndItsRequesterSeesTheAnswer() throws Exception {
        // Two spectators request the same participant, each under their own device.
        openGpsEvent();
        signIn("kim-phone", 8, "kim@example.com", "Kim", "Park");
        ParticipantManager.requestTrack("501").toBlocking().first();
        signIn("sam-phone", 9, "sam@example.com", "Sam", "Lee");
        ParticipantManager.requestTrack("501").toBlocking().first();
        // followedStatus reads the status from the spectator's own synced people list.
        assertEquals("REQUESTED", followedStatus("501"));

        // Ana's home syncs her requests, then her bell's list syncs again: each shows once, newest first
        signIn("ana-phone", 501, "ana@example.com", "Ana", "Silva");
        TrackManager.syncTrackRequests();
        // Local storage must hold both requests before the list opens, so the list's own sync runs
        // on top of stored data and must not add copies.
        EventServerRule.waitFor(() -> TrackManager.loadTrackRequests().toBlocking().first().size() == 2);
        Activity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        EventServerRule.waitFor(() -> rows.getChildCount() == 2);
        // Newest first: the later requester's row is at index 0.
        assertEquals("Sam Lee wants to follow you.",
                ((TextView) rows.getChildAt(0).findViewById(R.id.participant_track_desc)).getText().toString());

        // she declines Sam: his row fades out and leaves no copy; she accepts Kim
        rows.getChildAt(0).findViewById(R.id.participant_track_deny).performClick();
        // Each poll advances the paused main looper by 100 ms so the fade-out can run and the row
        // can be removed; without idling, the count would stay at two.
        EventServerRule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return rows.getChildCount() == 1;
        });
        assertEquals(1, rows.getChildCount());
        // The one row left belongs to the first requester.
        rows.getChildAt(0).findViewById(R.id.participant_track_approve).performClick();
        EventServerRule.waitFor(() -> last("POST").contains("ACCEPTED"));

        // each requester's people list shows the answer
        signIn("sam-phone", 9, "sam@example.com", "Sam", "Lee");
        // Each requester signs in again so the sync reads their own list.
        assertEquals("DECLINED", followedStatus("501"));
        signIn("kim-phone", 8, "kim@example.com", "Kim", "Park");
        assertEquals("ACCEPTED", followedStatus("501"));
    }

    /** Syncs this device's people list from the server; the participant's track request status in it. */
    private static String followedStatus(String participantId) {
        // last() blocks until the sync stream completes, so storage is up to date before it is
        // read.
        ParticipantManager.syncFavoriteParticipants().toBlocking().last();
        return ParticipantManager.loadParticipantFromStorageById(participantId).getTrackingRequestStatus();
    }

    /**
     * Returns the newest participant/track body for the method, or "" if none, so contains() in a
     * waitFor poll just returns false until a request arrives.
     */
    private String last(String method) {
        java.util.List<String> bodies = mServer.getServer().getRequests(method, "participant/track");
        return bodies.isEmpty() ? "" : bodies.get(bodies.size() - 1);
    }
}
