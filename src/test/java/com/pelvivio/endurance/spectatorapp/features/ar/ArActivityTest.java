/*
 * Tests the spectator AR screen under Robolectric. setUp clears the AR store, blocks until event
 * configuration 3 is downloaded, grants camera and location, adds an accelerometer and a magnetic
 * sensor, and enables GPS. Each step re-sends a fix and sensor readings inside
 * EventServerRule.waitFor until the projection view shows what is expected. The test then builds a
 * picker from the intent the AR screen started, clicks in it and hands its result back through
 * onActivityResult.
 */
package com.pelvivio.endurance.spectatorapp.features.ar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.features.provider.ArStore;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AR view: the course KML prefetched from the event server stand-in gives the points, GPS
 * (Robolectric's location shadow) and the compass (its sensor shadow) place them in the view.
 */
@RunWith(RobolectricTestRunner.class)
public class ArActivityTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    private SensorManager mSensors;
    private ActivityController<ArActivity> mAr;

    @Before
    public void setUp() {
        // Cleared before each test so no points from an earlier test stay in the store.
        ArStore.release();
        // toBlocking().last() waits for the download to finish, so the activity starts with the
        // configuration present.
        ConfigurationManager.downloadConfigById(3).toBlocking().last();
        shadowOf(EventApp.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mSensors = (SensorManager) EventApp.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without registered sensors, getDefaultSensor in sense() would find nothing to build
        // events for.
        shadowOf(mSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(mSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        LocationManager gps = (LocationManager) EventApp.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // leaves the shared KML queue and the store as another screen finds them
        mAr.pause().stop().destroy();
        ArStore.release();
    }

    private void sense(int type, float... values) {
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(mSensors.getDefaultSensor(type))
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
        shadowOf(mSensors).sendSensorEventToListeners(event);
    }

    private static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager gps = (LocationManager) EventApp.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).simulateLocation(location);
    }

    private static int shown(ViewGroup group) {
        int shown = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only VISIBLE children are counted; GONE and INVISIBLE both count as hidden.
            shown += group.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void theCoursePointsArePlacedFromGpsAndCompassAndThePickersChooseWhatIsShown() throws Exception {
        // setup() takes the activity through create, start, resume and visible before any fix
        // arrives.
        mAr = Robolectric.buildActivity(ArActivity.class).setup();
        ArActivity ar = mAr.get();
        ViewGroup projection = ar.findViewById(R.id.projection_view);

        // standing at the start, facing north-east towards the water station
        EventServerRule.waitFor(() -> {
            fix(37.7801, -122.4001);
            sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
            sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
            return projection.getChildCount() == 3 && shown(projection) > 0;
        });
        assertEquals(3, projection.getChildCount());
        // With a fix in, the locating indicator is hidden.
        assertEquals(View.GONE, ar.findViewById(R.id.gps_locating).getVisibility());
        assertEquals("Marathon", ((android.widget.TextView) ar.findViewById(R.id.tv_default_course)).getText().toString());
        assertEquals(View.VISIBLE, ar.findViewById(R.id.options_multiple_courses).getVisibility());

        // the go-to picker lists the points nearest first and answers resultCode 2 with the chosen one
        ar.findViewById(R.id.iv_action_go).performClick();
        // The AR screen started the picker for a result; that intent, taken from the shadow,
        // builds the picker.
        Intent pick = shadowOf(ar).getNextStartedActivityForResult().intent;
        ArGotoActivity picker = Robolectric.buildActivity(ArGotoActivity.class, pick).setup().get();
        // The picker's list is the first child of its content view.
        android.widget.ListView list = (android.widget.ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        EventServerRule.waitFor(() -> {
            // Magnetic readings keep arriving while the picker fills its list.
            sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
            return list.getAdapter().getCount() > 0;
        });
        assertEquals(3, list.getAdapter().getCount());
        // Nearest first: from the start position the start point comes before Water 1.
        assertTrue(String.valueOf(list.getAdapter().getItem(0)), String.valueOf(list.getAdapter().getItem(0)).startsWith("Start"));
        assertTrue(String.valueOf(list.getAdapter().getItem(1)), String.valueOf(list.getAdapter().getItem(1)).startsWith("Water 1"));
        // Position 1 chooses Water 1.
        list.performItemClick(null, 1, 1);
        assertEquals(2, shadowOf(picker).getResultCode());
        // Robolectric does not pass results between activities built separately, so the test calls
        // onActivityResult itself.
        ar.onActivityResult(ArActivity.REQUEST_CODE_GOTO, 2, shadowOf(picker).getResultIntent());
        // The bar for the chosen destination appears.
        assertEquals(View.VISIBLE, ar.findViewById(R.id.poi_bar).getVisibility());
        // only the destination stays in the view
        EventServerRule.waitFor(() -> {
            sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
            return shown(projection) == 1;
        });
        assertEquals(1, shown(projection));

        // the visibility picker lists the landmark groups and answers resultCode 2 with the checked ones
        ar.findViewById(R.id.iv_action_filter).performClick();
        Intent filter = shadowOf(ar).getNextStartedActivityForResult().intent;
        ArVisibilityActivity picker2 = Robolectric.buildActivity(ArVisibilityActivity.class, filter).setup().get();
        // The picker's root holds the group list first and, second, the control whose click
        // returns the result.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker2.findViewById(android.R.id.content)).getChildAt(0);
        android.widget.ListView groups = (android.widget.ListView) root.getChildAt(0);
        EventServerRule.waitFor(() -> {
            sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
            return groups.getAdapter().getCount() > 0;
        });
        assertEquals(2, groups.getAdapter().getCount());
        // The group order is not fixed, so the index of the water group is looked up.
        int water = "icon-water".equals(groups.getAdapter().getItem(0)) ? 0 : 1;
        assertEquals("icon-medic", groups.getAdapter().getItem(1 - water));
        // Clicking the water group unchecks it, leaving only the medic group in the result.
        groups.performItemClick(null, water, water);
        root.getChildAt(1).performClick();
        assertEquals(2, shadowOf(picker2).getResultCode());
        Intent chosen = shadowOf(picker2).getResultIntent();
        // The result names the groups with a leading "#", unlike the list items.
        assertEquals("[#icon-medic]", java.util.Arrays.toString(chosen.getStringArrayExtra(ArActivity.INTENT_DATA_VISIBILITY)));
        ar.onActivityResult(ArActivity.REQUEST_CODE_VISIBILITY, 2, chosen);
        // Changing the visibility drops the go-to choice and its bar.
        assertEquals(View.GONE, ar.findViewById(R.id.poi_bar).getVisibility());
        // the medic point is over a kilometre away: nothing near stays in view
        EventServerRule.waitFor(() -> {
            sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
            return shown(projection) == 0;
        });
        assertEquals(0, shown(projection));
    }

    @Test
    public void goingToAPointAfterFilteringShowsOnlyThatPoint() throws Exception {
        mAr = Robolectric.buildActivity(ArActivity.class).setup();
        ArActivity ar = mAr.get();
        ViewGroup projection = ar.findViewById(R.id.projection_view);
        // the water group holds the start and the water station, both near
        ar.onActivityResult(ArActivity.REQUEST_CODE_VISIBILITY, 2,
                new Intent().putExtra(ArActivity.INTENT_DATA_VISIBILITY, new String[]{"#icon-water"}));
        // The filter is set before any fix arrives and still holds once the points are placed.
        EventServerRule.waitFor(() -> {
            fix(37.7801, -122.4001);
            sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
            sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
            return shown(projection) == 2;
        });
        assertEquals(2, shown(projection));

        ar.findViewById(R.id.iv_action_go).performClick();
        ArGotoActivity picker = Robolectric.buildActivity(ArGotoActivity.class,
                shadowOf(ar).getNextStartedActivityForResult().intent).setup().get();
        android.widget.ListView list = (android.widget.ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        EventServerRule.waitFor(() -> {
            sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
            return list.getAdapter().getCount() > 0;
        });
        list.performItemClick(null, 1, 1);
        ar.onActivityResult(ArActivity.REQUEST_CODE_GOTO, 2, shadowOf(picker).getResultIntent());
        // only the destination stays in the view, the other water point is not brought back
        EventServerRule.waitFor(() -> {
            sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
            return shown(projection) == 1;
        });
        assertEquals(1, shown(projection));
    }
}
