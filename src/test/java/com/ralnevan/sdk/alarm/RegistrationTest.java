/*
 * Robolectric tests of SDK registration against the rig's server. Through the TestName rule, setUp
 * picks the server's app key: tests named starting with "refused" get a server serving another
 * key, so registration is refused, and the others use the rig's key. The first test follows a full
 * registration and two later updates to it. The second checks that a refused registration stays
 * queued with a back-off and an armed retry alarm.
 */
package com.ralnevan.sdk.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gsf.PushChannel;
import com.ralnevan.sdk.Constants;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.SdkRig;
import com.ralnevan.sdk.db.DBAdapter;
import com.ralnevan.sdk.queue.Task;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.util.ISO8601;
import com.ralnevan.vendor.PushVendorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private SdkRig rig;

    @Before
    public void setUp() throws Exception {
        // The rule field is filled before @Before runs, so the method name is already known here.
        rig = new SdkRig(RuntimeEnvironment.getApplication(), serverAppKey());
    }

    private String serverAppKey() {
        // For example refusedRegistrationStaysQueuedAndIsRetriedAfterABackOff gets "another-app",
        // while startRegistersWithThePushChannelAndTheVendor gets SdkRig.APP_KEY.
        return name.getMethodName().startsWith("refused") ? "another-app" : SdkRig.APP_KEY;
    }

    @Rule
    public TestName name = new TestName();

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void startRegistersWithThePushChannelAndTheVendor() throws Exception {
        String xid = rig.register();

        PushVendorServer.User user = rig.server.user(xid);
        assertNotNull(user);
        // The server's copy of the registration must carry the id the push channel gave the SDK.
        assertEquals(SdkData.getRegistrationId(rig.app), user.registration.get("registrationID").getAsString());
        assertEquals("GCM", user.registration.get("type").getAsString());
        assertEquals("2.6.7.4", user.registration.get("vSDK").getAsString());
        // Called only for its check: it throws if installDate is not ISO 8601, failing the test.
        ISO8601.toDate(user.registration.get("installDate").getAsString());
        boolean registeredBroadcast = false;
        for (Intent intent : shadowOf(rig.app).getBroadcastIntents()) {
            // The |= keeps the flag set once any broadcast has matched.
            registeredBroadcast |= Constants.Feedback.SDK_REGISTERED.equals(intent.getStringExtra(Constants.Feedback.BROADCAST_KEY));
        }
        assertTrue(registeredBroadcast);

        // a new app key reaches the vendor through the update task
        RalnevanSDK.addTask(rig.app, "UPDATE_APPKEY", SdkRig.APP_KEY + "-2");
        rig.await(() -> (SdkRig.APP_KEY + "-2").equals(rig.server.user(xid).appKey));

        // a new push registration id from the channel updates the registration too
        Intent again = new Intent(PushChannel.REGISTER).putExtra("sender", SdkData.getSenderId(rig.app));
        // Answering a register intent directly plays the channel handing out a new id without the
        // SDK asking.
        String newId = PushChannel.answerRegistration(rig.app, again);
        rig.await(() -> newId.equals(rig.server.user(xid).registration.get("registrationID").getAsString()));
        // The update keeps the same xid rather than registering anew.
        assertEquals(xid, SdkData.getXid(rig.app));
    }

    @Test
    public void refusedRegistrationStaysQueuedAndIsRetriedAfterABackOff() {
        RalnevanSDK.start(rig.app);
        // Waits until the queue head is the SDK registration task and a back-off has been
        // recorded, which means one attempt was refused.
        rig.await(() -> {
            Task head = DBAdapter.getRegistrationQueue(rig.app).peek();
            return head != null && "RALNEVAN_REGISTRATION".equals(head.getExtraMap().get("REGISTRATION_TYPE"))
                    && QueueBackOff.get(rig.app, RegistrationIntentService.class) > 0;
        });

        assertNull(SdkData.getXid(rig.app));
        // Still exactly one task: the refusal neither drops nor duplicates it.
        assertEquals(1, DBAdapter.getRegistrationQueue(rig.app).elementCount());
        assertEquals(QueueBackOff.FIRST_BACKOFF_MS, QueueBackOff.get(rig.app, RegistrationIntentService.class));
        // the retry is armed, the back-off ahead
        android.app.AlarmManager am = rig.app.getSystemService(android.app.AlarmManager.class);
        // The first scheduled alarm is taken as the retry; the one-second slack allows for time
        // passing between scheduling and this check.
        long retryAt = shadowOf(am).getScheduledAlarms().get(0).getTriggerAtMs();
        assertTrue(retryAt >= System.currentTimeMillis() + QueueBackOff.FIRST_BACKOFF_MS - 1000);
    }
}
