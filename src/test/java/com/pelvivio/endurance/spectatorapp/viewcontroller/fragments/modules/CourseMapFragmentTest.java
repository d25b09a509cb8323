/*
 * Checks the course map module through state that CourseMapScreen prepares: mHome is the home
 * activity, mFragment the module, and mMap the map that records markers, polylines and the camera.
 * A course is identified by the first point of the single visible polyline, and a placemark by
 * markerAt with its coordinates. After a tab click, checks poll with waitFor on the drawn state
 * before asserting. Hidden landmark groups are kept as CourseMapManager filters and must survive a
 * redraw of either course.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.maps.model.LatLng;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.OfflineMapActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course map module of event 3 (two courses whose KML the event server stand-in serves) opened
 * from the home screen; the Google Maps stand-in records what is drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseMapFragmentTest extends CourseMapScreen {

    @Test
    public void aTabPerCourseSwitchesTheDrawnCourse() throws Exception {
        SlidingTabLayout tabs = mFragment.getView().findViewById(R.id.course_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Marathon", tabs.getTitleView(0).getText().toString());
        assertEquals("Half", tabs.getTitleView(1).getText().toString());
        // Before any click, the first tab's course is the one drawn: the first visible polyline
        // starts at 37.78, -122.40.
        assertEquals(new LatLng(37.78, -122.40), visiblePolylines().get(0).getPoints().get(0));

        ((View) tabs.getTitleView(1).getParent()).performClick();
        // Polls until exactly one polyline is visible and it starts at 37.70, -122.50, so the
        // first course's line must be hidden, not merely joined by the second.
        waitFor(() -> visiblePolylines().size() == 1
                && visiblePolylines().get(0).getPoints().get(0).equals(new LatLng(37.70, -122.50)));
        // Choosing a tab also changes CourseMapManager's default course, here to id 32.
        assertEquals(32, CourseMapManager.getDefaultCourse().getId());
    }

    @Test
    public void aMarkerTapShowsItsHotspotDetailsAndAMapTapHidesThem() throws Exception {
        // Waiting for three markers makes sure the placemarks have loaded before the details panel
        // is checked.
        waitFor(() -> mMap.getMarkers().size() == 3);
        View details = mFragment.getView().findViewById(R.id.details_container);
        assertFalse(details.isShown());

        // The marker at 37.785, -122.405 is the water station; its details fill the WebView with
        // HTML and show a thumbnail.
        mMap.clickMarker(markerAt(37.785, -122.405));
        assertTrue(details.isShown());
        WebView description = mFragment.getView().findViewById(R.id.details_description);
        String html = shadowOf(description).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Water 1") && html.contains("Water and gels"));
        assertEquals(View.VISIBLE, mFragment.getView().findViewById(R.id.details_thumbnail).getVisibility());

        // A tap on the map away from any marker hides the panel again.
        mMap.clickMap(new LatLng(37.0, -122.0));
        assertFalse(details.isShown());
    }

    @Test
    public void theLandmarkMenuIsFilledAgainWhenTheMenuIsRebuilt() throws Exception {
        waitFor(() -> mMap.getMarkers().size() == 3);
        // Invalidating the menu rebuilds it only once the main looper runs, hence the idle before
        // the menu is read back.
        mHome.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu options = shadowOf(mHome).getOptionsMenu().findItem(R.id.options).getSubMenu();
        // Seven items again, with Water first, shows that the landmark entries are added again to
        // the rebuilt submenu instead of being lost.
        assertEquals(7, options.size());
        assertEquals("Water", String.valueOf(options.getItem(0).getTitle()));
    }

    @Test
    public void theLandmarkMenuHidesAGroupKeepsTheChoiceGoesToAPlacemarkAndOpensTheOfflineMap() throws Exception {
        waitFor(() -> mMap.getMarkers().size() == 3);
        Menu menu = shadowOf(mHome).getOptionsMenu();
        Menu options = menu.findItem(R.id.options).getSubMenu();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            names.add(String.valueOf(options.getItem(i).getTitle()));
        }
        // String.valueOf turns untitled items into "null". The list therefore reads: Water and
        // Medical groups, My location, an untitled item, Go to Start, another untitled item, and
        // the offline map entry. The indices used below rely on this order.
        assertEquals("[Water, Medical, My location, null, Go to Start, null, View offline map]", names.toString());

        // hiding "Water" hides the points styled icon-water (start and water station), not the medic
        mFragment.onOptionsItemSelected(options.getItem(0));
        assertFalse(markerAt(37.785, -122.405).isVisible());
        assertFalse(markerAt(37.78, -122.40).isVisible());
        assertTrue(markerAt(37.795, -122.415).isVisible());
        assertFalse(CourseMapManager.isShownFilter("key_course_map_filter_31_Water"));

        // Position 4, Go to Start, moves the camera to the start placemark, which is also the
        // first course's first point.
        mFragment.onOptionsItemSelected(options.getItem(4));
        assertEquals(new LatLng(37.78, -122.40), mMap.getCameraPosition().target);

        // Position 6 starts OfflineMapActivity with the event server's offline image address in
        // the "OfflineMapUri" extra.
        mFragment.onOptionsItemSelected(options.getItem(6));
        Intent offline = shadowOf(mHome).getNextStartedActivity();
        assertEquals(OfflineMapActivity.class.getName(), offline.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18745/course/offline.png", offline.getStringExtra("OfflineMapUri"));

        // with "Medical" hidden too, both groups stay hidden after a switch to the other course and back
        mFragment.onOptionsItemSelected(options.getItem(1));
        SlidingTabLayout tabs = mFragment.getView().findViewById(R.id.course_tabs);
        ((View) tabs.getTitleView(1).getParent()).performClick();
        waitFor(() -> visiblePolylines().size() == 1
                && visiblePolylines().get(0).getPoints().get(0).equals(new LatLng(37.70, -122.50)));
        ((View) tabs.getTitleView(0).getParent()).performClick();
        waitFor(() -> visiblePolylines().size() == 1
                && visiblePolylines().get(0).getPoints().get(0).equals(new LatLng(37.78, -122.40)));
        assertFalse(markerAt(37.785, -122.405).isVisible());
        assertFalse(markerAt(37.78, -122.40).isVisible());
        assertFalse(markerAt(37.795, -122.415).isVisible());
    }
}
