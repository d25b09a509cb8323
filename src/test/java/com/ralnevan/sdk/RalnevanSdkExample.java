/*
 * Walks the SDK's public calls in order in one Robolectric test, printing one line per call. start
 * must yield an xid first, because tags, metrics and locations are then looked up on the server
 * under that xid. Each call is followed by SdkRig.await or a bounded loop of steps until the
 * server or the notification shadow shows the result, so the printed values are what reached the
 * server. At the end, beacon scanning is stopped and the simulator cleared before the rig stops.
 */
package com.ralnevan.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationServices;
import com.google.android.gsf.PushChannel;
import com.ralnevan.sdk.Constants.RalnevanNotificationsExtra;
import com.ralnevan.sdk.api.RalnevanLocation;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.ibeacon.IBeacon;
import com.ralnevan.sdk.ibeacon.IBeaconManager;
import com.ralnevan.sdk.metrics.MetricAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The README's example: each public call of the SDK against the push-vendor stand-in server, in
 * Robolectric. Run: mvn -B -o -q test -Dtest=RalnevanSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class RalnevanSdkExample {

    private static void show(String call, Object result) {
        // The call name is left-aligned in 16 columns so the results line up.
        System.out.println(String.format("RalnevanSDK example  %-16s -> %s", call, result));
    }

    @Test
    public void run() throws Exception {
        SdkRig rig = new SdkRig(RuntimeEnvironment.getApplication());
        Context context = rig.app;

        // registration: start() reads assets/ralnevan.properties (app key, sender id)
        RalnevanSDK.start(context);
        // Registration finishes in background work; getXidKey stays null until then.
        rig.await(() -> RalnevanSDK.getXidKey(context) != null);
        String xid = RalnevanSDK.getXidKey(context);
        show("start", "xid " + xid + ", push registration id " + RalnevanSDK.getRegistrationId(context));

        // tags
        RalnevanSDK.setTags(context, new String[] {"fan", "runner 5k"});
        // Two tags are set, then one removed, each change awaited on the server's record for this
        // xid.
        rig.await(() -> rig.server.user(xid).tags.size() == 2);
        RalnevanSDK.unTag(context, "fan");
        rig.await(() -> rig.server.user(xid).tags.size() == 1);
        AtomicReference<List<String>> tags = new AtomicReference<>();
        // getTags answers through a callback; the AtomicReference carries the list out and, once
        // non-null, marks completion.
        RalnevanSDK.getTags(context, tags::set);
        rig.await(() -> tags.get() != null);
        show("setTags/unTag", "getTags " + tags.get());

        // metrics, uploaded on the metrics alarm
        RalnevanSDK.addMetric(context, MetricAction.APP_OPENED, "home");
        // Metrics stay local until the metrics alarm fires, so the wait expects an empty server
        // list and three stored metrics. Three after one addMetric means earlier steps recorded
        // metrics too.
        rig.await(() -> rig.server.user(xid).metrics.isEmpty() && new com.ralnevan.sdk.db.MetricsDataAccess(context).getAllMetrics().size() == 3);
        // step() only fires alarms with a zero interval, so this repeating alarm has to be fired
        // explicitly.
        rig.fireMetricsAlarm();
        rig.await(() -> rig.server.user(xid).metrics.size() == 3);
        // Index 2 is the last of the three uploaded metrics.
        show("addMetric", rig.server.user(xid).metrics.size() + " metrics uploaded, last " + rig.server.user(xid).metrics.get(2));

        // a push message, shown as a notification
        Bundle push = new Bundle();
        push.putString(RalnevanNotificationsExtra.NOTIF_ID, "n-1");
        push.putString(RalnevanNotificationsExtra.NOTIF_ACTION_TYPE, "com.ralnevan.sdk.OPEN_APP");
        push.putString(RalnevanNotificationsExtra.NOTIFICATION_TITLE, "Race update");
        push.putString(RalnevanNotificationsExtra.NOTIFICATION_CONTENT, "Bib 812 passed 10K");
        PushChannel.push(context, push);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        rig.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        show("push", "notification \"" + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");

        // location report, then geofences near it
        rig.server.addGeofence("start-line", 45.5017, -73.5673, 150);
        RalnevanLocation.enableGeofencing(context);
        Location here = new Location("gps");
        here.setLatitude(45.5010);
        here.setLongitude(-73.5680);
        here.setAccuracy(10f);
        here.setTime(System.currentTimeMillis());
        AtomicReference<Boolean> sent = new AtomicReference<>();
        new RalnevanLocation(context).updateLocation(here, (ok, location) -> sent.set(ok));
        // The callback reports whether the location was sent; the wait also needs the geofencing
        // API to hold registered ids before simulating movement.
        rig.await(() -> sent.get() != null && !LocationServices.GeofencingApi.getRegisteredIds().isEmpty());
        show("updateLocation", "sent " + sent.get() + ", server has " + rig.server.user(xid).locations.get(0));
        // Moving to the fence's exact centre should produce the server's first event.
        LocationServices.GeofencingApi.simulateLocation(context, 45.5017, -73.5673);
        rig.await(() -> rig.server.events().size() == 1);
        show("enableGeofencing", "watching " + LocationServices.GeofencingApi.getRegisteredIds() + ", " + rig.server.events().get(0));

        // iBeacons: the region rule comes from the server, the beacon from the simulator
        rig.server.addBeaconRule("gate-3", 7, 12, 5.0, 3600);
        String uuid = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
        // The simulator returns the same beacon on every scan, with both power values at -59, the
        // one-metre case BeaconTest uses.
        IBeaconManager.setBeaconSimulator(() -> Collections.singletonList(new IBeacon(uuid, 7, 12, -59, -59)));
        RalnevanSDK.startIBeacon(context, uuid);
        // Each round runs due work, advances the main looper by 1.1 seconds of scan time and
        // sleeps briefly for background threads. It runs up to 200 rounds and stops once a second
        // server event exists.
        for (int i = 0; i < 200 && rig.server.events().size() < 2; i++) {
            rig.step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            Thread.sleep(20);
        }
        show("startIBeacon", rig.server.events().get(1));
        // The step lets the stop be carried out before the static simulator is cleared, so the
        // simulator does not carry over into later tests.
        RalnevanSDK.stopIBeacon(context);
        rig.step();
        IBeaconManager.setBeaconSimulator(null);
        rig.stop();
    }
}
