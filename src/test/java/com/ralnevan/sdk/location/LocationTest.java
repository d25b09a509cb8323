/*
 * Robolectric tests drive the location API of an SDK through SdkRig, which holds the application
 * and a fake server and must be stopped after each test. Each test registers a user, acts through
 * RalnevanLocation, the fused geofencing API or AlarmManager, and then waits with rig.await for
 * the server's per-user record or event log to change. Four paths are covered: a single reported
 * location, geofences chosen near a reported location with their enter and exit crossings, a
 * repeating alarm that sends the last known location, and a reboot broadcast that rebuilds alarms
 * from the persisted listener list.
 */
package com.ralnevan.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.SdkRig;
import com.ralnevan.sdk.alarm.LocationIntentService;
import com.ralnevan.sdk.api.RalnevanLocation;
import com.ralnevan.sdk.wi.AlarmReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * A fresh rig per test keeps server state, registrations and scheduled alarms from leaking
     * between tests.
     */
    private SdkRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new SdkRig(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stopping the rig after each test releases what it started in setUp.
        rig.stop();
    }

    /**
     * Every field except the coordinates is fixed, so reported locations differ only in latitude
     * and longitude.
     */
    private static Location at(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(12f);
        location.setTime(1700000000000L);
        return location;
    }

    @Test
    public void updateLocationReportsTheLocation() {
        final String xid = rig.register();
        // Null means the callback has not run yet, which is the condition rig.await polls on; the
        // atomic reference lets the callback set it from another thread.
        final AtomicReference<Boolean> result = new AtomicReference<>();

        new RalnevanLocation(rig.app).updateLocation(at(45.5017, -73.5673), (ok, location) -> result.set(ok));
        rig.await(() -> result.get() != null);

        assertTrue(result.get());
        // The first entry in the user's server-side location list is the one this update sent.
        JsonObject sent = rig.server.user(xid).locations.get(0);
        // A tolerance of 1e-9 degrees requires the coordinates to arrive unrounded.
        assertEquals(45.5017, sent.get("latitude").getAsDouble(), 1e-9);
        assertEquals(-73.5673, sent.get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void geofencesNearTheReportedLocationAreWatchedAndTheirCrossingsReported() {
        final String xid = rig.register();
        // Both geofences have a 150 metre radius and are set up on the server before geofencing is
        // enabled.
        rig.server.addGeofence("start-line", 45.5017, -73.5673, 150);
        rig.server.addGeofence("finish-line", 45.5200, -73.5500, 150);
        // Geofencing must be enabled before the location update, or the update is not expected to
        // register triggers.
        RalnevanLocation.enableGeofencing(rig.app);

        // This point lies about 230 metres from start-line's centre, and the test expects both
        // offered fences to be registered for it.
        new RalnevanLocation(rig.app).updateLocation(at(45.5000, -73.5690), null);
        rig.await(() -> LocationServices.GeofencingApi.getRegisteredIds().size() == 2);

        // This point is roughly 14 metres from start-line's centre, inside its radius, so it must
        // produce an enter event.
        LocationServices.GeofencingApi.simulateLocation(rig.app, 45.5018, -73.5672);
        rig.await(() -> rig.server.events().size() == 1);
        // This point is about 1.1 kilometres north-east of start-line's centre, well outside 150
        // metres, so the fence must report an exit.
        LocationServices.GeofencingApi.simulateLocation(rig.app, 45.5100, -73.5600);
        rig.await(() -> rig.server.events().size() == 2);
        assertEquals("geofence enter start-line " + xid, rig.server.events().get(0));
        assertEquals("geofence exit start-line " + xid, rig.server.events().get(1));

        // the server now offers gate-b in place of finish-line: one trigger goes, one comes
        rig.server.removeGeofence("finish-line");
        rig.server.addGeofence("gate-b", 45.5030, -73.5660, 100);
        new RalnevanLocation(rig.app).updateLocation(at(45.5000, -73.5690), null);
        // The registered ids must match in order, so finish-line's trigger has to be removed and
        // gate-b's added after the earlier fence.
        rig.await(() -> LocationServices.GeofencingApi.getRegisteredIds().equals(Arrays.asList("start-line", "gate-b")));
        // The stored region list updates separately from the registered triggers, so it gets its
        // own wait.
        rig.await(() -> !SdkData.getCurrentRegions(rig.app).contains("finish-line"));
        assertTrue(SdkData.getCurrentRegions(rig.app).contains("gate-b"));
    }

    @Test
    public void repetitiveUpdatesSendTheLocationOnTheirAlarm() {
        final String xid = rig.register();
        android.location.LocationManager lm = rig.app.getSystemService(android.location.LocationManager.class);
        // The repeating update sends the last known GPS location, so one is seeded before the
        // alarm fires.
        org.robolectric.Shadows.shadowOf(lm).setLastKnownLocation("gps", at(45.4, -73.6));

        // The interval check below shows that the last argument is read as minutes, since 15
        // becomes 900000 ms.
        RalnevanLocation.enableRepetitiveLocUpdate(rig.app, 1, 15);
        android.app.AlarmManager am = rig.app.getSystemService(android.app.AlarmManager.class);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Alarms are told apart by the listenerName extra saved in their pending intent, and the
        // last one naming LocationIntentService is kept.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : org.robolectric.Shadows.shadowOf(am).getScheduledAlarms()) {
            if (com.ralnevan.sdk.alarm.LocationIntentService.class.getName().equals(
                    org.robolectric.Shadows.shadowOf(a.operation).getSavedIntent().getStringExtra("listenerName"))) {
                alarm = a;
            }
        }
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        // fireAlarm runs the alarm's pending intent at once, without advancing the clock.
        org.robolectric.Shadows.shadowOf(am).fireAlarm(alarm);
        rig.await(() -> !rig.server.user(xid).locations.isEmpty());

        // The sent latitude 45.4 is the seeded last known location, not a fresh fix.
        assertEquals(45.4, rig.server.user(xid).locations.get(0).get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void aRebootReschedulesTheUpdatesPastAListenerThatNoLongerLoads() throws Exception {
        rig.register();
        RalnevanLocation.enableRepetitiveLocUpdate(rig.app, 1, 15);
        // an earlier version's listener stays in the persisted list; the reboot drops every alarm
        File list = rig.app.getFileStreamPath("runningAlarmList");
        JSONObject listeners = new JSONObject(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
        // The added key names a class that is not present, so reading the list on boot has to get
        // past a name that cannot be loaded.
        Files.write(list.toPath(), listeners.put("com.ralnevan.sdk.alarm.GoneIntentService", "").toString().getBytes(StandardCharsets.UTF_8));
        AlarmManager am = rig.app.getSystemService(AlarmManager.class);
        // The scheduled alarms are copied first because cancelling changes the list being
        // iterated.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(am).getScheduledAlarms())) {
            am.cancel(alarm.operation);
        }

        // The boot broadcast is delivered straight to the receiver, which is expected to
        // reschedule from the persisted list.
        new AlarmReceiver().onReceive(rig.app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<String> scheduled = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            scheduled.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("listenerName"));
        }
        // The list of scheduled listener names is used as the failure message, so a missing
        // LocationIntentService shows what was scheduled instead.
        assertTrue(scheduled.toString(), scheduled.contains(LocationIntentService.class.getName()));
    }
}
