package event.module.map;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.CourseMapFragment;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.google.gson.Gson;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SlidingTabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Participants on the course map of event 3: a followed participant's position is polled from the
 * event server stand-in and drawn by the participant track layer on the Google Maps stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackLayerTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    private HomeActivity mHome;
    private CourseMapFragment mFragment;
    private GoogleMap mMap;

    @Before
    public void openCourseMap() throws Exception {
        // nobody signed in, as on a fresh start: the session singleton outlives earlier tests
        AppSession.appSession().logout();
        Robolectric.setupContentProvider(PicassoProvider.class);
        ConfigurationManager.downloadConfigById(3).toBlocking().last();
        Intent intent = new Intent(EventApp.getApplication(), HomeActivity.class).putExtra("module", "CourseMap");
        mHome = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        mFragment = (CourseMapFragment) mHome.getSupportFragmentManager().findFragmentById(R.id.module_container);
        waitFor(() -> kmlMap() != null && kmlMap().getMap() != null);
        mMap = kmlMap().getMap();
        waitFor(() -> visiblePolylines().size() == 1);
    }

    private KmlMapFragment kmlMap() {
        return (KmlMapFragment) mFragment.getChildFragmentManager().findFragmentByTag("kmlMapFragment");
    }

    /** Downloads and the looper clock both move on: Picasso hands images over after a delay. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private List<Polyline> visiblePolylines() {
        List<Polyline> visible = new ArrayList<>();
        for (Polyline line : mMap.getPolylines()) {
            if (line.isVisible()) {
                visible.add(line);
            }
        }
        return visible;
    }

    private Marker markerAt(double lat, double lng) {
        for (Marker marker : mMap.getMarkers()) {
            if (marker.getPosition().equals(new LatLng(lat, lng))) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    @Test
    public void aFollowedParticipantIsPolledDrawnOnItsCourseAndOpensItsDetails() throws Exception {
        ParticipantEntity followed = new Gson().fromJson("{\"id\": \"507\", \"participantId\": \"507\","
                + " \"distance\": \"42K\", \"sport\": \"Run\", \"trackingByGpsEnabled\": true,"
                + " \"trackingRequestStatus\": \"ACCEPTED\"}", ParticipantEntity.class);
        // followed the way the favourites list keeps it: the favourite list and the local participants
        ParticipantManager.syncLocalParticipants(mHome, Collections.singletonList(followed));
        ParticipantManager.saveParticipants(Collections.singletonList(followed));

        // its position comes from GET participant/location; the course filter is taken again on a course change
        waitFor(() -> mMap.getMarkers().size() == 4);
        SlidingTabLayout tabs = mFragment.getView().findViewById(R.id.course_tabs);
        ((View) tabs.getTitleView(1).getParent()).performClick();
        waitFor(() -> visiblePolylines().size() == 1
                && visiblePolylines().get(0).getPoints().get(0).equals(new LatLng(37.70, -122.50)));
        assertFalse(markerAt(37.79, -122.41).isVisible());
        ((View) tabs.getTitleView(0).getParent()).performClick();
        waitFor(() -> markerAt(37.79, -122.41).isVisible());

        mMap.clickMarker(markerAt(37.79, -122.41));
        Intent details = shadowOf(mHome).getNextStartedActivity();
        assertEquals(ParticipantDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("507", details.getStringExtra("ParticipantId"));
    }
}
