/*
 * Tests that KmlAutoPointsRegistry adds a start and an end point placemark to the container of
 * each line geometry in parsed KML containers. The added placemarks are flagged by a "startPoint"
 * or "endPoint" property of "true", and the container's styles give them data-URI PNG icons. The
 * withProperty helper filters placemarks on such a flag, and child picks a nested container by its
 * iteration order. Each test parses a file, runs the registry over the result, and then inspects
 * the mutated containers.
 */
package event.module.base.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import arch.map.kml.CourseKml;
import arch.map.kml.KmlContainer;
import arch.map.kml.KmlParser;
import arch.map.kml.KmlPlacemark;
import arch.map.kml.KmlPoint;
import arch.map.kml.KmlStyle;
import arch.map.kml.info.LatLngInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KmlAutoPointsRegistryTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * A placemark without the property yields null, which never equals the literal, so only
     * explicit "true" flags match.
     */
    private static List<KmlPlacemark> withProperty(KmlContainer container, String key) {
        List<KmlPlacemark> found = new ArrayList<>();
        for (KmlPlacemark placemark : container.getPlacemarks()) {
            if ("true".equals(placemark.getProperty(key))) {
                found.add(placemark);
            }
        }
        return found;
    }

    /**
     * The containers are only iterable, so they are copied into a list to index them. An index
     * past the end throws IndexOutOfBoundsException.
     */
    private static KmlContainer child(KmlContainer container, int index) {
        List<KmlContainer> children = new ArrayList<>();
        container.getContainers().forEach(children::add);
        return children.get(index);
    }

    @Test
    public void uploadedCourseGetsStartAndFinishOfItsLine() throws Exception {
        // CourseKml writes a sample course into the temporary folder and parses it back.
        KmlParser parser = CourseKml.parse(CourseKml.write(mTmp.getRoot(), "doc.kml"));
        new KmlAutoPointsRegistry().add(parser.getContainers());

        // The first document's first nested container holds the route line.
        KmlContainer route = child(parser.getContainers().get(0), 0);
        List<KmlPlacemark> starts = withProperty(route, "startPoint");
        List<KmlPlacemark> ends = withProperty(route, "endPoint");
        assertEquals(1, starts.size());
        assertEquals(1, ends.size());
        // KML coordinates are lon,lat, so the expected LatLngInfo has latitude first.
        assertEquals(new LatLngInfo(37.78, -122.40), ((KmlPoint) starts.get(0).getGeometry()).getGeometryObject());
        assertEquals(new LatLngInfo(37.80, -122.42), ((KmlPoint) ends.get(0).getGeometry()).getGeometryObject());

        // The points' styleUrls resolve in the container's styles: a centred data-URI icon.
        KmlStyle start = route.getStyles().get(starts.get(0).getId());
        // The start placemark's id carries a leading '#', like a styleUrl, and it is also the key
        // into the route's styles.
        assertEquals("#Path_Start", starts.get(0).getId());
        assertTrue(start.getIconUrl().startsWith("data:image/png;base64,"));
        // An anchorV of 0.5 centres the icon vertically on the point.
        assertEquals(0.5f, start.getMarkerOptions().getAnchorV(), 0);
        KmlStyle finish = route.getStyles().get(ends.get(0).getId());
        assertEquals("Path_Finish", finish.getStyleId());
        // Both icons are whole PNG images.
        for (KmlStyle style : new KmlStyle[]{start, finish}) {
            String url = style.getIconUrl();
            // Drops the "data:image/png;base64," header by cutting at the first comma, then
            // decodes the rest.
            byte[] png = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
            // Bytes 1 to 3 of the PNG file signature are the ASCII letters "PNG".
            assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        }

        // The line's container had placemarks, so its nested folder is not visited; the
        // landmarks have no line.
        assertEquals(1, child(route, 0).getPlacemarksHashMap().size());
        // The second child of the document (the landmarks) keeps its four placemarks, and nothing
        // is added to it.
        assertEquals(4, child(parser.getContainers().get(0), 1).getPlacemarksHashMap().size());
    }

    @Test
    public void linesInMultiGeometryCountAndSinglePointLinesDoNot() throws Exception {
        // The first placemark holds a point and a two-coordinate line inside a MultiGeometry. The
        // second placemark's line has one coordinate.
        String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><MultiGeometry><Point><coordinates>5,5</coordinates></Point>"
                + "<LineString><coordinates>1,2 3,4</coordinates></LineString></MultiGeometry></Placemark>"
                + "<Placemark><LineString><coordinates>9,9</coordinates></LineString></Placemark>"
                + "</Document></kml>";
        File file = mTmp.newFile("multi.kml");
        Files.write(file.toPath(), kml.getBytes(StandardCharsets.UTF_8));
        KmlParser parser = CourseKml.parse(file);
        new KmlAutoPointsRegistry().add(parser.getContainers());

        KmlContainer document = parser.getContainers().get(0);
        // Two parsed placemarks plus a start and an end for the MultiGeometry line make 4. The
        // one-coordinate line adds nothing.
        assertEquals(4, document.getPlacemarksHashMap().size());
        KmlPlacemark end = withProperty(document, "endPoint").get(0);
        // The line ends at "3,4", that is lon 3 and lat 4, so the point is LatLngInfo(4, 3).
        assertEquals(new LatLngInfo(4, 3), ((KmlPoint) end.getGeometry()).getGeometryObject());
        assertNull(end.getProperty("startPoint"));
    }
}
