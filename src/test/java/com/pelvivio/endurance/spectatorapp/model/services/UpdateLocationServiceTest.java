/*
 * Tests location sharing through UpdateLocationService. The first test signs in a participant and
 * stores a course whose bounds are three Locations, the third tagged as a split. It grants fine
 * location and enables tracking, then builds the service from the intent that enabling started. A
 * simulated fix at the split must produce one location upload and a split notification; a later
 * fix off the course must produce no upload; and disabling must post enableTracking false. The
 * second test drives the people module: the participant's own row opens a wizard for result, and
 * its switch posts an enable request.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventResourceManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.RoleManager;
import com.pelvivio.endurance.spectatorapp.model.notification.NotificationListActivityTest;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.utils.LocationUtils;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.ParticipantWizardActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.MyFavoriteFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: a participant shares her location. Enabling GPS tracking starts UpdateLocationService,
 * which uploads the fixes inside her course's bounds and tells the server when she reaches a
 * split; disabling tracking reaches the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateLocationServiceTest {

    /**
     * The rule's server records request bodies by method and path for requests().
     */
    @Rule
    public EventServerRule mServer = new EventServerRule();

    /**
     * Builds a GPS fix with accuracy 5 and the current time; the style and name extras are set
     * only when style is non-null, which is how the split point is marked.
     */
    private static Location fix(double lat, double lng, String style, String name) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        if (style != null) {
            LocationUtils.putExtra(location, "style", style);
            LocationUtils.putExtra(location, "name", name);
        }
        return location;
    }

    @Test
    public void sharesFixesInsideTheCourseAndReportsTheSplit() throws Exception {
        Application app = EventApp.getApplication();
        NotificationListActivityTest.openGpsEvent();
        NotificationListActivityTest.signIn("ana-phone", 501, "ana@example.com", "Ana", "Silva");
        RoleManager.login(RoleManager.RoleType.Participant);
        // The stored participant's id matches the signed-in user id 501.
        ParticipantManager.saveOrUpdateParticipant(app, StorageUtils.getDefaultGson().fromJson(
                "{\"id\":\"501\",\"participantId\":\"501\",\"email\":\"ana@example.com\"}", ParticipantEntity.class));
        // her course (its KML read): two corners and the split between them
        CourseMapManager.saveCourseMapBounds(EventResourceManager.getKmlKey("", ""), Arrays.asList(
                fix(40.0, -74.0, null, null), fix(40.1, -73.9, null, null), fix(40.05, -73.95, "split_1", "Split 1")));
        // Fine location is granted before tracking is enabled and the service is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // Enabling is expected to start UpdateLocationService; that started intent is reused to
        // build the service so it runs with the same extras.
        ParticipantManager.enableMyGpsTracking(app, "501").toBlocking().first();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateLocationService.class.getName(), start.getComponent().getClassName());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled in the shadow before the service is created.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<UpdateLocationService> service =
                Robolectric.buildService(UpdateLocationService.class, start).create().startCommand(0, 1);

        // 40.05, -73.95 is the split point and lies inside the corners' span (latitude 40.0 to
        // 40.1, longitude -74.0 to -73.9); once the split notification arrives, exactly one
        // location upload must exist.
        shadowOf(locationManager).simulateLocation(fix(40.05, -73.95, null, null));
        EventServerRule.waitFor(() -> !requests("POST", "device/pointNotification").isEmpty());
        List<String> uploads = requests("POST", "device/location");
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).contains("\"participantId\":\"501\"")
                && uploads.get(0).contains("\"latitude\":40.05"));
        // The notification carries the split's name extra, "Split 1".
        assertTrue(requests("POST", "device/pointNotification").get(0).contains("\"pointName\":\"Split 1\""));

        // a minute later, a fix off the course is not shared
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // 41.0, -75.0 is outside both ranges; the looper is idled and the thread sleeps a second
        // so any upload would have arrived, yet the count must stay at one.
        shadowOf(locationManager).simulateLocation(fix(41.0, -75.0, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        assertEquals(1, requests("POST", "device/location").size());

        // Disabling must reach the server as enableTracking false and clear the local flag; the
        // service is destroyed last.
        ParticipantManager.disableMyGpsTracking(app, "501").toBlocking().first();
        List<String> tracking = requests("POST", "participant/track");
        assertTrue(tracking.get(tracking.size() - 1).contains("\"enableTracking\":false"));
        assertTrue(!ParticipantManager.isGpsTrackingEnabled());
        service.destroy();
    }

    @Test
    public void herOwnRowInThePeopleModuleSwitchesHerSharingOn() throws Exception {
        NotificationListActivityTest.openGpsEvent();
        NotificationListActivityTest.signIn("ana-phone", 501, "ana@example.com", "Ana", "Silva");
        RoleManager.login(RoleManager.RoleType.Participant);
        // A bare AppCompatActivity hosts the fragment; commitNow makes its child fragment
        // available at once.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyFavoriteFragment people = new MyFavoriteFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, people).commitNow();

        // the people list's sync brings her own registration; the first login's wizard switches it on
        Fragment list = people.getChildFragmentManager().findFragmentById(R.id.my_favorite_container);
        RecyclerView rows = list.getView().findViewById(R.id.favorite_list);
        // One row: the participant's own registration, brought by the people list's sync.
        EventServerRule.waitFor(() -> rows.getChildCount() == 1);
        assertEquals(1, rows.getChildCount());
        // The host started the wizard for result; it is built from that intent, its switch is
        // clicked, and its result code and intent are handed back to the host, which must then
        // post the enable request.
        ShadowActivity.IntentForResult wizard = shadowOf(host).getNextStartedActivityForResult();
        Activity wizardActivity = Robolectric.buildActivity(ParticipantWizardActivity.class, wizard.intent).setup().get();
        wizardActivity.findViewById(R.id.wizard_switch).performClick();
        shadowOf(host).receiveResult(wizard.intent, shadowOf(wizardActivity).getResultCode(),
                shadowOf(wizardActivity).getResultIntent());
        EventServerRule.waitFor(() -> !requests("POST", "participant/track").isEmpty());
        String enable = requests("POST", "participant/track").get(0);
        assertTrue(enable, enable.contains("\"participantId\":\"501\"") && enable.contains("\"enableTracking\":true"));
    }

    /**
     * Returns every recorded body for the method and path, oldest first.
     */
    private List<String> requests(String method, String path) {
        return mServer.getServer().getRequests(method, path);
    }
}
