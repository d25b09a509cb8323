/*
 * Robolectric tests of push handling. After registering through SdkRig, a payload is delivered
 * with PushChannel.push and the rig's step and await loop drives the SDK's background work until
 * the notification shadow holds the outcome. The first test checks the shown title and text and
 * the stored acknowledge and display metrics. It then checks that firing the notification's
 * content intent starts the launcher activity with the notification id. The second test turns
 * notifications off first and checks that nothing is shown, no message-received feedback broadcast
 * goes out, and the disabled metric is recorded without an acknowledge.
 */
package com.ralnevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gsf.PushChannel;
import com.ralnevan.sdk.Constants.RalnevanNotificationsExtra;
import com.ralnevan.sdk.db.MetricsDataAccess;
import com.ralnevan.sdk.metrics.Metric;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private SdkRig rig;

    @Before
    public void setUp() throws Exception {
        // The rig is built per test; tearDown stops it, which stops its server.
        rig = new SdkRig(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void pushIsShownAndItsTapOpensTheAppWithThePayload() throws Exception {
        rig.register();
        // the app's launcher, as the package manager reports it
        ComponentName launcher = new ComponentName(rig.app, "com.pelvivio.endurance.spectatorapp.Launcher");
        // The launcher is added to the shadow package manager together with a MAIN/LAUNCHER
        // filter, so a query for the app's launch activity can resolve to it.
        shadowOf(rig.app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(rig.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        Bundle payload = new Bundle();
        payload.putString(RalnevanNotificationsExtra.NOTIF_ID, "n-42");
        payload.putString(RalnevanNotificationsExtra.NOTIF_ACTION_TYPE, "com.ralnevan.sdk.OPEN_APP");
        // The title carries HTML markup; the assertion below expects the tags gone from the shown
        // title.
        payload.putString(RalnevanNotificationsExtra.NOTIFICATION_TITLE, "<b>Race</b> update");
        payload.putString(RalnevanNotificationsExtra.NOTIFICATION_CONTENT, "Bib 812 passed 10K");
        PushChannel.push(rig.app, payload);
        NotificationManager nm = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        rig.await(() -> shadowOf(nm).getAllNotifications().size() == 1);

        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Race update", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bib 812 passed 10K", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<String> metrics = new ArrayList<>();
        for (Metric metric : new MetricsDataAccess(rig.app).getAllMetrics()) {
            metrics.add(metric.getAction() + "=" + metric.getValue());
        }
        // Metrics are flattened to "action=value" strings so both records can be matched against
        // the same notification id.
        assertEquals(true, metrics.contains("SN_ACK=n-42") && metrics.contains("SN_DISP=n-42"));

        notification.contentIntent.send();
        // One step after sending runs the work the intent queued, so the started activity is read
        // afterwards.
        rig.step();
        Intent opened = shadowOf(rig.app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(launcher, opened.getComponent());
        assertEquals("n-42", opened.getStringExtra(RalnevanNotificationsExtra.NOTIF_ID));
    }

    @Test
    public void disabledNotificationsDropThePush() {
        rig.register();
        com.ralnevan.sdk.api.RalnevanSDK.disableNotification(rig.app);
        // Waiting until the stored flag reads false makes sure the disable took effect before the
        // push arrives.
        rig.await(() -> !SdkData.isNotificationEnabled(rig.app));

        Bundle payload = new Bundle();
        payload.putString(RalnevanNotificationsExtra.NOTIF_ID, "n-43");
        payload.putString(RalnevanNotificationsExtra.NOTIF_ACTION_TYPE, "com.ralnevan.sdk.OPEN_APP");
        PushChannel.push(rig.app, payload);
        // A single step, not an await, because the expected outcome is that nothing appears.
        rig.step();

        NotificationManager nm = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        for (Intent intent : shadowOf(rig.app).getBroadcastIntents()) {
            // Every broadcast sent so far is checked; none may carry the message-received feedback
            // value.
            assertEquals(false, Constants.Feedback.SDK_MSG_RCVD.equals(intent.getStringExtra(Constants.Feedback.BROADCAST_KEY)));
        }
        List<String> actions = new ArrayList<>();
        for (Metric metric : new MetricsDataAccess(rig.app).getAllMetrics()) {
            actions.add(metric.getAction());
        }
        assertEquals(true, actions.contains("OS_NOTIF_DISABLED") && !actions.contains("SN_ACK"));
    }
}
