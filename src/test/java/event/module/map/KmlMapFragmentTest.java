/*
 * Exercises KmlMapFragment on Robolectric from adding a layer to what ends up on its GoogleMap. A
 * layer is given an id, a URL, a local folder and a file name. Its file is fetched or read through
 * FileContext, parsed, and drawn as polylines, polygons, markers and ground overlays, and the
 * camera is then fitted to the placemarks. setUp writes the same course KML and an icon into
 * courses/a and courses/b before the fragment is attached, so layers can load from disk. Loading
 * runs on background threads, so every wait goes through waitFor, which advances the main looper
 * and polls. The tests then cover filters, switching between layers, the error view with retry,
 * and icon decoding.
 */
package event.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import arch.component.files.FileContext;
import arch.map.kml.CourseKml;
import arch.map.kml.data.Filter;
import arch.maps.utils.kml.KmlLayer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import event.module.base.map.KmlMapLayer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The course map job: KmlMapFragment adds a KML layer, the file is loaded through KmlContext and
 * FileContext, parsed, and KmlMapRenderer draws it on the (stand-in) map.
 */
@RunWith(RobolectricTestRunner.class)
public class KmlMapFragmentTest {

    /**
     * A placemark passes this OR filter if its geometry is a line, multi-geometry or polygon, or
     * if it is marked as a start or end point. On the uploaded course the filter test expects it
     * to keep one polyline and four markers.
     */
    private static final Filter COURSE_FILTER = Filter.createOrFilter()
            .add("geometry", "LineString").add("geometry", "MultiGeometry").add("geometry", "Polygon")
            .add("startPoint", "true", 0).add("endPoint", "true", 0);

    private FragmentActivity mActivity;
    private KmlMapFragment mFragment;
    private GoogleMap mMap;

    @Before
    public void setUp() throws Exception {
        FileContext.init(RuntimeEnvironment.getApplication());
        // Both folders get identical files, so layers a and b draw the same course and only their
        // visibility tells them apart.
        for (String course : new String[]{"courses/a", "courses/b"}) {
            CourseKml.write(FileContext.getFile(course, "doc.kml").getParentFile(), "doc.kml");
            File icon = FileContext.getFile(course, "icons/water.png");
            icon.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(icon)) {
                // Only the part of the icon constant after its first comma is base64, so it is cut
                // there and decoded to bytes at the icons path next to the KML.
                out.write(Base64.decode(CourseKml.PNG_1PX.substring(CourseKml.PNG_1PX.indexOf(',') + 1), Base64.DEFAULT));
            }
        }
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mFragment = new KmlMapFragment();
        // commitNow attaches the fragment synchronously, so its view exists straight away; the map
        // arrives later, hence the wait.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, mFragment).commitNow();
        waitFor(() -> mFragment.getMap() != null);
        mMap = mFragment.getMap();
    }

    /**
     * Loads run on background threads. The looper clock is moved on as well: Picasso's dispatcher
     * hands finished images over after a delay, which counts on Robolectric's clock.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time; once it has passed, the assertion fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round first runs 10 ms of queued main-looper work, so results posted from
            // loader threads, including delayed hand-offs, are applied before the condition is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping gives the background loaders real time to progress between looper rounds.
            Thread.sleep(10);
        }
    }

    /**
     * Completion is detected by the polyline count growing past its value before the call, because
     * each course file has a line. A course without one would run into the timeout.
     */
    private void addCourse(String id, String folder, boolean upload, Filter filter) throws InterruptedException {
        int before = mMap.getPolylines().size();
        mFragment.addKmlLayer(id, "http://127.0.0.1:1/" + id + ".kml", folder, "doc.kml", false, upload,
                filter, null);
        waitFor(() -> mMap.getPolylines().size() > before);
    }

    /** Writes the KML as the layer's local file, adds the layer and waits for its first marker. */
    private void addMarkerLayer(String letter, String kml) throws Exception {
        // The file goes exactly where the layer's folder and file name point, so the load finds it
        // locally.
        File file = FileContext.getFile("courses/" + letter, "doc.kml");
        Files.write(file.toPath(), kml.getBytes(StandardCharsets.UTF_8));
        mFragment.addKmlLayer("kmllayer-" + letter, "http://127.0.0.1:1/" + letter + ".kml", "courses/" + letter,
                "doc.kml", false, false, null, null);
        // The wait ends on the first marker of any layer, so this only works on a map that has
        // none yet; each test calls it once.
        waitFor(() -> !mMap.getMarkers().isEmpty());
    }

    private List<Marker> visibleMarkers() {
        List<Marker> visible = new ArrayList<>();
        for (Marker marker : mMap.getMarkers()) {
            if (marker.isVisible()) {
                visible.add(marker);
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
    public void loadsAndDrawsTheCourse() throws Exception {
        View results = mFragment.getView().findViewById(event.module.base.map.R.id.view_kml_results);
        // The course comes as a KMZ from a local server: downloaded, unzipped and its kml renamed.
        ByteArrayOutputStream kmz = new ByteArrayOutputStream();
        // The archive holds the KML under another name, plus its icon. The layer is told doc.kml,
        // so the fragment must find the KML inside and rename it.
        try (ZipOutputStream zip = new ZipOutputStream(kmz)) {
            zip.putNextEntry(new ZipEntry("course.kml"));
            zip.write(CourseKml.KML.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("icons/water.png"));
            zip.write(Files.readAllBytes(FileContext.getFile("courses/a", "icons/water.png").toPath()));
        }
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/z.kmz", exchange -> {
            // The declared length is the exact archive size, so the client knows where the body
            // ends.
            exchange.sendResponseHeaders(200, kmz.size());
            exchange.getResponseBody().write(kmz.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            mFragment.addKmlLayer("kmllayer-z", "http://127.0.0.1:" + server.getAddress().getPort() + "/z.kmz",
                    "courses/z", "doc.kml", true, false, null, null);
            waitFor(() -> !mMap.getPolylines().isEmpty());
        } finally {
            // Stopped in finally so the server does not outlive a failed wait.
            server.stop(0);
        }

        Polyline line = mMap.getPolylines().get(0);
        assertEquals(3, line.getPoints().size());
        // Colours compare as Android ARGB ints: opaque red for the line, half-transparent blue for
        // the fill.
        assertEquals(0xffff0000, line.getColor());
        Polygon area = mMap.getPolygons().get(0);
        assertEquals(0x7f0000ff, area.getFillColor());
        assertEquals(1, area.getHoles().size());
        // No filter is given here, so every point placemark of the course becomes a marker.
        assertEquals(4, mMap.getMarkers().size());

        // Icons: a file of the KMZ (relative href) and a base64 one; titles from the names.
        Marker water = markerAt(37.785, -122.405);
        // Picasso loads file icons on its own threads and hands them over on the main looper.
        waitFor(() -> water.getIcon() != null);
        assertEquals("Water 1", water.getTitle());
        assertNotNull(markerAt(37.795, -122.415).getIcon());
        // An anchor U of 0.5 centres the icon horizontally on its point.
        assertEquals(0.5f, water.getAnchorU(), 0);

        GroundOverlay overlay = mMap.getGroundOverlays().get(0);
        assertEquals(new LatLng(37.78, -122.41), overlay.getBounds().southwest);

        // The camera is fitted to all placemarks of the course.
        LatLngBounds bounds = mMap.getLastCameraUpdate().getBounds();
        assertEquals(new LatLng(37.78, -122.43), bounds.southwest);
        assertEquals(new LatLng(37.82, -122.40), bounds.northeast);
        // The results view stays hidden when the load succeeded.
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void filtersAndFindsPlacemarksOfAnUploadedCourse() throws Exception {
        // The layer's data is there before its renderer, as for layers that get their renderer
        // when the map becomes ready.
        boolean[] loaded = {false};
        // The layer is built directly rather than through the fragment, so loading runs with no
        // renderer. The callback sets the flag once loading ends.
        KmlMapLayer layer = new KmlMapLayer("kmllayer-a", COURSE_FILTER, "http://127.0.0.1:1/a.kml",
                "courses/a", "doc.kml", false, true, (id, code) -> loaded[0] = true, null);
        waitFor(() -> loaded[0]);
        // Storing the renderer afterwards must draw what was already loaded, which the counts
        // below check at once, without waiting.
        layer.storeRenderer(new KmlMapRenderer(mMap, mActivity, 1080, 1920));

        // The layer filter keeps the shapes and the start/finish points: the KML's two and the
        // two added for the uploaded course's line.
        assertEquals(1, mMap.getPolylines().size());
        assertEquals(4, mMap.getMarkers().size());
        // Hides the point placemarks whose styleUrl starts with #Path_, which leaves the two start
        // and finish markers visible.
        layer.setVisibleByFilter(Filter.createAndFilter().add("geometry", "Point")
                .add("styleUrl", "#Path_", Filter.MODE_PREFIX), false);
        assertEquals(2, visibleMarkers().size());

        // Moves the camera to the point whose id is finish; the camera target shows which
        // placemark matched.
        layer.moveToPlacemarkByFilter(Filter.createAndFilter().add("geometry", "Point").add("id", "finish"));
        assertEquals(new LatLng(37.80, -122.42), mMap.getCameraPosition().target);

        // The start marker lies at latitude 37.78 and carries startPoint; the other one carries
        // endPoint.
        for (Marker marker : visibleMarkers()) {
            assertEquals("true", layer.getPlacemark(marker).getProperty(
                    marker.getPosition().latitude == 37.78 ? "startPoint" : "endPoint"));
        }
        // For the course line of this layer, getPlacemark answers null.
        assertNull(layer.getPlacemark(mMap.getPolylines().get(0)));
    }

    @Test
    public void switchesCoursesAndReportsADownloadError() throws Exception {
        // Each add waits for its own line, so afterwards there are two polylines, a's first.
        addCourse("kmllayer-a", "courses/a", false, COURSE_FILTER);
        addCourse("kmllayer-b", "courses/b", false, COURSE_FILTER);
        // Switching shows only the chosen layer's shapes and hides the other's, in both
        // directions.
        mFragment.switchLayer("kmllayer-b");
        assertFalse(mMap.getPolylines().get(0).isVisible());
        assertTrue(mMap.getPolylines().get(1).isVisible());
        mFragment.switchLayer("kmllayer-a");
        assertTrue(mMap.getPolylines().get(0).isVisible());
        assertFalse(mMap.getPolylines().get(1).isVisible());

        View results = mFragment.getView().findViewById(event.module.base.map.R.id.view_kml_results);
        View retry = results.findViewById(event.module.base.map.R.id.retry);
        // No file exists under courses/c and the URL does not deliver one, so the load fails and
        // the results view shows retry.
        mFragment.addKmlLayer("kmllayer-c", "http://127.0.0.1:1/c.kml", "courses/c", "doc.kml",
                false, false, null, null);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, results.getVisibility());

        // Retry loads the same layer again; now the file is there and the course is drawn.
        CourseKml.write(FileContext.getFile("courses/c", "doc.kml").getParentFile(), "doc.kml");
        retry.performClick();
        // A third polyline means course c is drawn next to a and b.
        waitFor(() -> mMap.getPolylines().size() == 3);
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void placemarkOutsideAnyFolderIsFoundFilteredAndFramed() throws Exception {
        // The first placemark sits at the top level outside any folder; the second holds a point
        // and a line in a MultiGeometry. KML coordinates are longitude first, so 8.5,47.3 becomes
        // LatLng(47.3, 8.5).
        addMarkerLayer("p", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Placemark id=\"solo\">"
                + "<name>Solo</name><Point><coordinates>8.5,47.3</coordinates></Point></Placemark>"
                + "<Placemark><MultiGeometry><Point><coordinates>8.4,47.35</coordinates></Point>"
                + "<LineString><coordinates>8.45,47.2 8.6,47.4</coordinates></LineString></MultiGeometry>"
                + "</Placemark></kml>");
        // The layer added under this id, cast to KmlLayer for placemark lookup and filtering.
        KmlLayer layer = (KmlLayer) mFragment.getLayer("kmllayer-p");

        Marker marker = markerAt(47.3, 8.5);
        assertEquals("solo", layer.getPlacemark(marker).getProperty("id"));
        // The bounds take every part of the MultiGeometry too.
        assertEquals(new LatLng(47.2, 8.4), mMap.getLastCameraUpdate().getBounds().southwest);
        assertEquals(new LatLng(47.4, 8.6), mMap.getLastCameraUpdate().getBounds().northeast);
        // An AND filter on the id alone hides exactly that placemark's marker.
        layer.setVisibleByFilter(Filter.createAndFilter().add("id", "solo"), false);
        assertFalse(marker.isVisible());
    }

    @Test
    public void aPlacemarkWithoutGeometryLeavesTheRestOfTheCourse() throws Exception {
        // The first placemark has a name but no geometry; the load must pass over it and still
        // draw the styled point after it.
        addMarkerLayer("g", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Folder>"
                + "<Placemark><name>Note</name></Placemark>"
                + "<Placemark><Style><IconStyle><Icon><href>" + CourseKml.PNG_1PX + "</href></Icon></IconStyle></Style>"
                + "<Point><coordinates>8.5,47.3</coordinates></Point></Placemark>"
                + "</Folder></Document></kml>");
        // The inline style gives its icon as a data string, decoded without any file.
        assertNotNull(markerAt(47.3, 8.5).getIcon());
    }

    @Test
    public void aThinBase64IconIsDrawn() throws Exception {
        // 1 x 100 px, fitted into the 32 px marker icon size
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 1 by 100 bitmap encoded as PNG at quality 100, then put into a data string whose
        // base64 has no line breaks.
        Bitmap.createBitmap(1, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String icon = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // The icon is reached through a shared style by styleUrl, not through an inline style.
        addMarkerLayer("t", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Style id=\"pole\"><IconStyle><Icon><href>" + icon + "</href></Icon></IconStyle></Style>"
                + "<Placemark><styleUrl>#pole</styleUrl><Point><coordinates>8.5,47.3</coordinates></Point></Placemark>"
                + "</Document></kml>");
        assertNotNull(markerAt(47.3, 8.5).getIcon());
    }
}
