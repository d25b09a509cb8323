/*
 * Walks through the friend finder against the local event server. A login result is fed back to
 * FacebookConnectionActivity, then friends, their locations, location sharing and the polled
 * friend notification are checked. A second test starts the app with an access token already kept.
 * pollStarted scans the services the application started. polledNotification creates
 * PollNotificationService, waits for its first notification and then destroys it.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.FriendManager;
import com.pelvivio.endurance.spectatorapp.model.notification.NotificationListActivityTest;
import com.pelvivio.endurance.spectatorapp.model.pojo.FriendFinderEntity;
import com.pelvivio.endurance.spectatorapp.model.services.PollNotificationService;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.FriendItemInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: the friend finder. Facebook login through FacebookConnectionActivity, then the friends
 * at the event with their locations, sharing my location, and the polled friend notification
 * that opens the people module on its friends tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookConnectionActivityTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    @After
    public void logoutFacebook() {
        // Runs after every test so the next one begins logged out of Facebook.
        FriendManager.logoutFacebook();
    }

    private static boolean pollStarted() {
        // True if PollNotificationService was started at any point during the test, matched by
        // class name.
        return shadowOf(EventApp.getApplication()).getAllStartedServices().stream().anyMatch(started ->
                PollNotificationService.class.getName().equals(started.getComponent().getClassName()));
    }

    /** The first notification that a poll posts. */
    private static Notification polledNotification() throws Exception {
        // Only create() is run; the test waits while the service is alive until a notification
        // appears.
        ServiceController<PollNotificationService> poll =
                Robolectric.buildService(PollNotificationService.class).create();
        NotificationManager notifications = (NotificationManager) EventApp.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        EventServerRule.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        poll.destroy();
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void facebookLoginFindsFriendsSharesLocationAndPollsNotifications() throws Exception {
        Context app = EventApp.getApplication();
        NotificationListActivityTest.openGpsEvent();
        // The connect button starts FacebookActivity for a result; the result is then delivered by
        // hand with token, user id and name extras, as the SDK's login would return them.
        Activity connection = Robolectric.buildActivity(FacebookConnectionActivity.class).setup().get();
        connection.findViewById(R.id.facebook_connect).performClick();
        ShadowActivity.IntentForResult login = shadowOf(connection).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(connection).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_USER_ID, "7000")
                .putExtra(LoginManager.EXTRA_NAME, "Zoe Park"));
        // The activity passes RESULT_OK on to its own caller and finishes, leaving the login
        // recorded.
        assertEquals(Activity.RESULT_OK, shadowOf(connection).getResultCode());
        assertTrue(connection.isFinishing() && FriendManager.isFacebookLogin());
        // The refresh reaches the server asynchronously; its body must carry the token from the
        // login result.
        EventServerRule.waitFor(() -> !mServer.getServer().getRequests("POST", "friendfinder/refresh").isEmpty());
        assertTrue(mServer.getServer().getRequests("POST", "friendfinder/refresh").get(0).contains("fb-token"));

        // the friends with a relation, one of them waiting for my answer; Cara shares her location
        FriendFinderEntity friends = FriendManager.loadFriends(true).toBlocking().first();
        // Two friends with a relation come back; one awaits this user's answer, which makes
        // hasUnreadFriend true.
        assertEquals(2, friends.getFriends().size());
        assertTrue(new FriendManager(app).hasUnreadFriend());
        // Friend info is built first, then filtered to friends who share a location; here only one
        // does.
        List<FriendItemInfo> located = FriendManager.trackFriendLocation(
                FriendManager.loadFriendInfoList(friends).toBlocking().first()).toBlocking().first();
        assertEquals(1, located.size());
        assertEquals(40.7128, located.get(0).getLocation().getLatitude(), 1e-6);

        // Turning location sharing on also enables the friend finder.
        assertTrue(FriendManager.switchLocationEnabled(app, true).toBlocking().first().isEnabledLocation());
        assertTrue(FriendManager.isFriendFinderEnabled());

        // the registration started the poll; it posts Dev's request, which opens the people module
        // on the friends tab
        EventServerRule.waitFor(FacebookConnectionActivityTest::pollStarted);
        assertTrue(pollStarted());
        Notification notification = polledNotification();
        assertTrue(shadowOf(notification).getContentText().toString().contains("Dev Patel"));
        // The tap opens HomeActivity on the "MyFavorite" module, with the friend-finder tab
        // selected by its title string.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("MyFavorite", open.getStringExtra(HomeActivity.EXTRA_MODULE));
        assertEquals(app.getString(R.string.tab_friend_finder), open.getStringExtra(HomeActivity.EXTRA_SELECTED_TAB));

        // it opens on the friends' list, my switch on
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        RecyclerView list = home.findViewById(R.id.favorite_list);
        // The list may not exist until the module loads, so the test waits until it exists and
        // shows both friends.
        EventServerRule.waitFor(() -> list != null && list.getChildCount() == 2);
        assertEquals("Cara Jones", ((TextView) list.getChildAt(0).findViewById(R.id.people_name)).getText().toString());
        // The switch is on because location sharing was enabled earlier in this test.
        assertTrue(((SwitchCompat) home.findViewById(R.id.friend_enable_button)).isChecked());
    }

    @Test
    public void aLaterStartWhileLoggedInWithFacebookPollsThatUsersFriendNotifications() throws Exception {
        // the setup an earlier run completed, and a second Facebook user's login the SDK kept
        RxPreferenceUtils.getCommonRxSharedPreferences().getBoolean("key_config_setup_complete").set(true);
        // The token expires an hour ahead (3600000 ms), so it is still valid when the splash
        // screen starts.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "7200",
                new Date(System.currentTimeMillis() + 3600000), new JSONObject()));
        // With setup marked complete and a token held, the splash start alone starts the poll; the
        // connection activity is never opened.
        Robolectric.buildActivity(SplashActivity.class).setup();
        EventServerRule.waitFor(FacebookConnectionActivityTest::pollStarted);
        assertTrue(pollStarted());
        // Cara accepted this user's request (Dev's request went to the first user)
        Notification notification = polledNotification();
        // The poll answers for the user whose token is held, so the notification differs from the
        // first test's.
        assertTrue(shadowOf(notification).getContentText().toString().contains("Cara Jones"));
        // posted on a channel the system knows; Android 8 and later drop it otherwise
        NotificationManager notifications = (NotificationManager) EventApp.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = notification.getChannelId();
        // The channel must be named and registered with the notification manager.
        assertTrue(channel != null && notifications.getNotificationChannel(channel) != null);
    }
}
