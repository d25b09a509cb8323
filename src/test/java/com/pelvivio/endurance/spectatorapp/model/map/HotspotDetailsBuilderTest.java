/*
 * Writes a course KML into the app's file area and shows it on a KmlMapFragment's map through a
 * KmlMapLayer and a renderer. It then finds markers by position and hands their placemarks to
 * HotspotDetailsBuilder. The KML has four placemarks: a course line, a water point whose
 * description holds padded es:thumbnail and es:details parts, a start point marked
 * startPoint="true", and a point with no name. waitFor runs the main looper until each
 * asynchronous step is done: the map, then the layer's load callback, then the markers.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import arch.component.files.FileContext;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import event.module.base.map.KmlMapLayer;
import event.module.map.KmlMapFragment;
import event.module.map.KmlMapRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Hotspot details job: a course KML is drawn, a marker of it is looked up in the layer
 * (KmlLayer.getPlacemark) and HotspotDetailsBuilder reads the es:thumbnail and es:details parts of
 * the description, the position and the start flag.
 */
@RunWith(RobolectricTestRunner.class)
public class HotspotDetailsBuilderTest {

    /**
     * Text inside the CDATA is kept as written. The padding spaces, the \r\n and the \n reach the
     * builder, and the trimming and line-break checks below test them.
     */
    private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>10K</name>\n"
            + "<Placemark id=\"line\"><name>Course</name><LineString><coordinates>-122.40,37.78 -122.42,37.80"
            + "</coordinates></LineString></Placemark>\n"
            + "<Placemark id=\"water-1\"><name>Water 1</name><description><![CDATA[<es:thumbnail><img src=\" "
            + "icons/water.png \" width=\"40\"/></es:thumbnail>\r\n<es:details> Water and\n gels </es:details>"
            + "<es:details>second</es:details>]]></description><Point><coordinates>-122.405,37.785</coordinates>"
            + "</Point></Placemark>\n"
            + "<Placemark id=\"start\" startPoint=\"true\"><name>Start</name><description>Start line</description>"
            + "<Point><coordinates>-122.40,37.78</coordinates></Point></Placemark>\n"
            + "<Placemark id=\"nameless\"><Point><coordinates>-122.41,37.79</coordinates></Point></Placemark>\n"
            + "</Document></kml>\n";

    /**
     * This waitFor fails with "timed out" after 10 seconds, unlike EventServerRule.waitFor.
     * idleFor also moves the main looper's clock forward 10 ms each turn, so delayed messages get
     * run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static Marker markerAt(GoogleMap map, double lat, double lng) {
        for (Marker marker : map.getMarkers()) {
            // KML writes coordinates longitude first, so -122.405,37.785 in the file becomes
            // LatLng(37.785, -122.405) here. LatLng equality is exact, so the numbers given must
            // match the file exactly.
            if (marker.getPosition().equals(new LatLng(lat, lng))) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    @Test
    public void markerTapGivesTheDetailsOfItsPlacemark() throws Exception {
        FileContext.init(RuntimeEnvironment.getApplication());
        File kml = FileContext.getFile("courses/10k", "doc.kml");
        kml.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(kml)) {
            out.write(KML.getBytes(StandardCharsets.UTF_8));
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KmlMapFragment fragment = new KmlMapFragment();
        // commitNow attaches the fragment at once, so its map setup can begin before waitFor
        // starts polling getMap.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> fragment.getMap() != null);
        GoogleMap map = fragment.getMap();

        boolean[] loaded = {false};
        // The layer is given the same folder and file name the KML was written to. The callback
        // ignores its arguments, so any call marks the layer loaded.
        KmlMapLayer layer = new KmlMapLayer("kmllayer-10k", null, "http://127.0.0.1:1/10k.kml", "courses/10k",
                "doc.kml", false, false, (id, code) -> loaded[0] = true, null);
        waitFor(() -> loaded[0]);
        layer.storeRenderer(new KmlMapRenderer(map, activity, 1080, 1920));
        // Three of the four placemarks are points and get markers. The course line gets none.
        waitFor(() -> map.getMarkers().size() == 3);

        HotspotDetails water = HotspotDetailsBuilder.buildHotspotDetails(
                layer.getPlacemark(markerAt(map, 37.785, -122.405)));
        assertEquals("water-1", water.getId());
        assertEquals("Water 1", water.getName());
        // The src value is trimmed, so " icons/water.png " becomes "icons/water.png".
        assertEquals("icons/water.png", water.getThumbnail());
        // Line breaks are dropped and only the first es:details is taken.
        assertEquals("Water and gels", water.getDescription());
        assertEquals(37.785, water.getPosition().getLatitude(), 1e-9);
        assertEquals(-122.405, water.getPosition().getLongitude(), 1e-9);
        assertFalse(water.isStartPoint());

        // Without es:details the whole description is shown.
        HotspotDetails start = HotspotDetailsBuilder.buildHotspotDetails(
                layer.getPlacemark(markerAt(map, 37.78, -122.40)));
        assertEquals("Start line", start.getDescription());
        // With no es:thumbnail in the description, the thumbnail is an empty string, not null.
        assertEquals("", start.getThumbnail());
        // isStartPoint follows the startPoint attribute. Nothing in the KML marks an end, so
        // isEndPoint is false.
        assertTrue(start.isStartPoint());
        assertFalse(start.isEndPoint());

        // A placemark without a name has no details panel.
        assertNull(HotspotDetailsBuilder.buildHotspotDetails(layer.getPlacemark(markerAt(map, 37.79, -122.41))));
    }
}
