package event.module.map;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.CourseMapScreen;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.google.gson.Gson;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Participants on the course map of event 3: a followed participant's position is polled from the
 * event server stand-in and drawn by the participant track layer on the Google Maps stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackLayerTest extends CourseMapScreen {

    /**
     * mHome, mMap, mFragment, waitFor, markerAt and visiblePolylines come from CourseMapScreen.
     */
    @Test
    public void aFollowedParticipantIsPolledDrawnOnItsCourseAndOpensItsDetails() throws Exception {
        // A participant with GPS tracking enabled and the tracking request accepted, so there is a
        // position to poll.
        ParticipantEntity followed = new Gson().fromJson("{\"id\": \"507\", \"participantId\": \"507\","
                + " \"distance\": \"42K\", \"sport\": \"Run\", \"trackingByGpsEnabled\": true,"
                + " \"trackingRequestStatus\": \"ACCEPTED\"}", ParticipantEntity.class);
        // followed the way the favourites list keeps it: the favourite list and the local participants
        ParticipantManager.syncLocalParticipants(mHome, Collections.singletonList(followed));
        ParticipantManager.saveParticipants(Collections.singletonList(followed));

        // its position comes from GET participant/location; the course filter is taken again on a course change
        waitFor(() -> mMap.getMarkers().size() == 4);
        // Clicks go to the title's parent, the clickable tab. On tab 1 only the other course's
        // line is visible, and the participant's marker at (37.79, -122.41) is hidden until tab 0
        // is selected again.
        SlidingTabLayout tabs = mFragment.getView().findViewById(R.id.course_tabs);
        ((View) tabs.getTitleView(1).getParent()).performClick();
        waitFor(() -> visiblePolylines().size() == 1
                && visiblePolylines().get(0).getPoints().get(0).equals(new LatLng(37.70, -122.50)));
        assertFalse(markerAt(37.79, -122.41).isVisible());
        ((View) tabs.getTitleView(0).getParent()).performClick();
        waitFor(() -> markerAt(37.79, -122.41).isVisible());

        // A marker click opens ParticipantDetailsActivity with the participant's id in the
        // "ParticipantId" extra.
        mMap.clickMarker(markerAt(37.79, -122.41));
        Intent details = shadowOf(mHome).getNextStartedActivity();
        assertEquals(ParticipantDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("507", details.getStringExtra("ParticipantId"));
    }
}
