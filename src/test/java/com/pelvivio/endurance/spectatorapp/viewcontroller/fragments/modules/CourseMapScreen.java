/*
 * Base for course-map screen tests. Before each test it signs out, sets up Picasso's provider and
 * downloads event 3's configuration. It then starts the home activity on the CourseMap module and
 * polls until the map fragment's GoogleMap exists and exactly one polyline is visible. Subclasses
 * get the home activity, the module fragment and the map in protected fields, and check what was
 * drawn with waitFor, visiblePolylines and markerAt. The polling helper moves the main looper and
 * real time forward together, so loading that finishes on other threads or in delayed looper tasks
 * can complete.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.AppSession;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import event.module.map.KmlMapFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course map module of event 3 (two courses whose KML the event server stand-in serves) opened
 * from the home screen, for the tests of that screen; the Google Maps stand-in records what is drawn.
 */
public abstract class CourseMapScreen {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    protected HomeActivity mHome;
    protected CourseMapFragment mFragment;
    protected GoogleMap mMap;

    @Before
    public void openCourseMap() throws Exception {
        // nobody signed in, as on a fresh start: the session singleton outlives earlier tests
        AppSession.appSession().logout();
        // Picasso gets its context through this provider, so it is set up before any screen loads
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Blocks until the configuration stream's last emission, so event 3's config is in place
        // before the home activity reads it; toBlocking().last() throws if the stream errors or
        // ends empty.
        ConfigurationManager.downloadConfigById(3).toBlocking().last();
        // The "module" extra is how this test opens the course map module at start instead of the
        // default home content.
        Intent intent = new Intent(EventApp.getApplication(), HomeActivity.class).putExtra("module", "CourseMap");
        mHome = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The cast fails with a ClassCastException if the container holds a different module.
        mFragment = (CourseMapFragment) mHome.getSupportFragmentManager().findFragmentById(R.id.module_container);
        // Both the child map fragment and its GoogleMap appear asynchronously, so both are polled;
        // kmlMap() returns null until the child fragment has been added.
        waitFor(() -> kmlMap() != null && kmlMap().getMap() != null);
        mMap = kmlMap().getMap();
        // Tests begin only once exactly one polyline is visible, meaning one course has been
        // drawn.
        waitFor(() -> visiblePolylines().size() == 1);
    }

    /**
     * Looks the map up by tag in the module fragment's child manager, not in the activity's
     * manager.
     */
    private KmlMapFragment kmlMap() {
        return (KmlMapFragment) mFragment.getChildFragmentManager().findFragmentByTag("kmlMapFragment");
    }

    /** Downloads and the looper clock both move on: Picasso hands images over after a delay. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 15-second wall-clock limit; each pass advances the looper clock 10 ms and sleeps 10 ms
        // of real time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" instead of looping forever when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Polylines that exist on the map but are hidden are skipped, so sizes count only what is
     * drawn visibly.
     */
    protected List<Polyline> visiblePolylines() {
        List<Polyline> visible = new ArrayList<>();
        for (Polyline line : mMap.getPolylines()) {
            if (line.isVisible()) {
                visible.add(line);
            }
        }
        return visible;
    }

    /**
     * Uses exact LatLng equality, so the coordinates must match the marker's position to the last
     * digit. The first match is returned, and a miss fails the test.
     */
    protected Marker markerAt(double lat, double lng) {
        for (Marker marker : mMap.getMarkers()) {
            if (marker.getPosition().equals(new LatLng(lat, lng))) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + lat + "," + lng);
    }
}
