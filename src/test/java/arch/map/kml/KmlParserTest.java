/*
 * Parses the CourseKml fixture into a fresh KmlParser before every test. It then walks the
 * resulting tree of containers and placemarks with two lookup helpers that fail loudly when an id
 * is missing. The tests check folder nesting, geometry conversion, properties taken from
 * attributes, elements and ExtendedData, style and StyleMap resolution, and colour and anchor
 * conversion. The last test writes its own small file to cover placemarks outside any container,
 * MultiGeometry and gx:Track.
 */
package arch.map.kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import arch.map.kml.data.LineString;
import arch.map.kml.info.LatLngInfo;
import arch.map.kml.info.MarkerOptionsInfo;
import arch.map.kml.info.PolygonOptionsInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KmlParserTest {

    /**
     * Each test gets a new folder, deleted afterwards, so files never carry over between tests.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private KmlParser mParser;

    @Before
    public void setUp() throws Exception {
        // Parsing again per test keeps mutations of returned objects in one test from reaching the
        // others.
        mParser = CourseKml.parse(CourseKml.write(mTmp.getRoot(), "doc.kml"));
    }

    /**
     * Searches direct children only, so nested folders must be reached one level at a time, for
     * example document, then route, then areas.
     */
    private static KmlContainer child(KmlContainer container, String id) {
        for (KmlContainer c : container.getContainers()) {
            if (id.equals(c.getContainerId())) {
                return c;
            }
        }
        throw new AssertionError("no container " + id);
    }

    /**
     * Matches on the "id" property, which the parser fills from the Placemark attribute. Only
     * placemarks held directly by the container are searched.
     */
    private static KmlPlacemark placemark(KmlContainer container, String id) {
        for (KmlPlacemark p : container.getPlacemarks()) {
            if (id.equals(p.getProperty("id"))) {
                return p;
            }
        }
        throw new AssertionError("no placemark " + id);
    }

    @Test
    public void parsesNestedFoldersPlacemarksAndGeometries() {
        // The Document is the single top-level container, and nothing sits at the parser's root
        // level.
        assertEquals(1, mParser.getContainers().size());
        KmlContainer document = mParser.getContainers().get(0);
        assertEquals("Marathon", document.getProperty("name"));
        assertTrue(mParser.getPlacemarks().isEmpty());

        KmlContainer route = child(document, "route");
        KmlContainer areas = child(route, "areas");
        KmlContainer landmarks = child(document, "landmarks");

        // Coordinates are lng,lat[,alt]; the line keeps its altitudes.
        KmlPlacemark line = placemark(route, "route-line");
        // getId on a placemark yields its styleUrl; the id attribute is read through
        // getProperty("id").
        assertEquals("#line-red", line.getId());
        KmlLineString lineString = (KmlLineString) line.getGeometry();
        assertEquals("LineString", lineString.getGeometryType());
        // The first tuple, -122.40,37.78,10, becomes LatLngInfo(lat 37.78, lng -122.40). The
        // second tuple's altitude is 12.
        assertEquals(new LatLngInfo(37.78, -122.40), lineString.getGeometryObject().get(0));
        assertEquals(3, lineString.getGeometryObject().size());
        assertEquals(12.0, lineString.getAltitudes().get(1), 0);

        KmlPolygon polygon = (KmlPolygon) placemark(areas, "finish-area").getGeometry();
        assertEquals(4, polygon.getOuterBoundaryCoordinates().size());
        // The outer ring keeps all four tuples, including the repeated closing point, and the
        // inner boundary list holds one ring.
        assertEquals(1, polygon.getInnerBoundaryCoordinates().size());

        // Attributes, simple elements and ExtendedData become properties.
        KmlPlacemark water = placemark(landmarks, "water-1");
        assertEquals("Water 1", water.getProperty("name"));
        // The CDATA wrapper is removed, while the markup inside stays as text.
        assertEquals("<b>Water</b> station", water.getProperty("description"));
        // ExtendedData values come back as strings, so km is "5" and not a number.
        assertEquals("5", water.getProperty("km"));
        assertEquals(new LatLngInfo(37.785, -122.405), ((KmlPoint) water.getGeometry()).getGeometryObject());
        assertEquals("true", placemark(landmarks, "start").getProperty("startPoint"));
        assertEquals("true", placemark(landmarks, "finish").getProperty("endPoint"));
        assertFalse(water.hasProperty("startPoint"));

        // The Landmarks folder has one ground overlay, the first key of the map.
        KmlGroundOverlay overlay = landmarks.getGroundOverlayHashMap().keySet().iterator().next();
        assertEquals(CourseKml.PNG_1PX, overlay.getImageUrl());
        // The LatLonBox gives southwest = (south 37.78, west -122.41) and northeast = (north
        // 37.79, east -122.40). A rotation of 15 becomes a bearing of 15.
        assertEquals(new LatLngInfo(37.78, -122.41), overlay.getGroundOverlayOptions().getSouthwest());
        assertEquals(new LatLngInfo(37.79, -122.40), overlay.getGroundOverlayOptions().getNortheast());
        assertEquals(15f, overlay.getGroundOverlayOptions().getBearing(), 0);
    }

    @Test
    public void readsStylesAndStyleMapsOfTheDocument() {
        KmlContainer document = mParser.getContainers().get(0);
        HashMap<String, KmlStyle> styles = document.getStyles();

        // Keys are "#id"; the StyleMap points at the styleUrl of its normal pair.
        assertEquals("#icon-water-normal", document.getStyleMap().get("#icon-water"));
        KmlStyle water = styles.get("#icon-water-normal");
        assertEquals("icons/water.png", water.getIconUrl());
        assertEquals(1.5, water.getIconScale(), 0);
        assertEquals("$[name] at km $[km]", water.getBalloonOptions().get("text"));
        // hotSpot y counts from the bottom of the icon: y=0 anchors the bottom edge.
        MarkerOptionsInfo marker = water.getMarkerOptions();
        assertEquals(0.5f, marker.getAnchorU(), 0);
        // With the hotSpot y at 0, the anchor works out as anchorV = 1 - 0 = 1.0, while the x of
        // 0.5 is kept as anchorU.
        assertEquals(1.0f, marker.getAnchorV(), 0);
        // Only elements present in the style count as set; there is no heading element, so
        // "heading" is false.
        assertTrue(water.isStyleSet("iconUrl"));
        assertFalse(water.isStyleSet("heading"));

        // KML colours are aabbggrr.
        assertEquals(0xffff0000, styles.get("#line-red").getPolylineOptions().getColor());
        assertEquals(4f, styles.get("#line-red").getPolylineOptions().getWidth(), 0);
        KmlStyle area = styles.get("#area");
        PolygonOptionsInfo polygon = area.getPolygonOptions();
        // 7fff0000 reads as alpha 7f, blue ff, green 00, red 00, giving 0x7f0000ff. outline 0
        // turns the outline off, so the stroke width is 0 even though the LineStyle width is 2.
        assertEquals(0x7f0000ff, polygon.getFillColor());
        assertFalse(area.hasOutline());
        assertEquals(0f, polygon.getStrokeWidth(), 0);

        // The parser's own styles hold the default style under the null key.
        assertNotNull(mParser.getStyles().get(null));
    }

    @Test
    public void styleOptionsAreFreshForEachPlacemark() {
        // Each getPolygonOptions call builds a new object. Coordinates added for one placemark
        // must not show up in the next call.
        KmlStyle area = mParser.getContainers().get(0).getStyles().get("#area");
        PolygonOptionsInfo first = area.getPolygonOptions();
        first.addOuterCoordinates(new ArrayList<>(List.of(new LatLngInfo(1, 2))));
        assertNotSame(first, area.getPolygonOptions());
        assertTrue(area.getPolygonOptions().getOuterCoordinates().isEmpty());
    }

    @Test
    public void readsTracksAndMultiGeometriesOutsideContainers() throws Exception {
        // A bare Placemark with no Document or Folder. Its MultiGeometry holds a LineString and a
        // gx:Track. gx:coord values are space separated lng lat alt, and the two when values are 5
        // s apart.
        String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">"
                + "<Placemark><styleUrl>#s</styleUrl><MultiGeometry>"
                + "<LineString><coordinates>1,2 3,4</coordinates></LineString>"
                + "<gx:Track><when>2020-05-01T10:00:00Z</when><when>2020-05-01T10:00:05Z</when>"
                + "<gx:coord>8.5 47.3 400</gx:coord><gx:coord>8.6 47.4 410</gx:coord></gx:Track>"
                + "</MultiGeometry></Placemark></kml>";
        File file = mTmp.newFile("track.kml");
        java.nio.file.Files.write(file.toPath(), kml.getBytes("UTF-8"));

        KmlParser parser = CourseKml.parse(file);
        // Without a container, the placemark lands in the parser's own placemark map.
        assertTrue(parser.getContainers().isEmpty());
        KmlPlacemark placemark = parser.getPlacemarks().keySet().iterator().next();
        KmlMultiGeometry multi = (KmlMultiGeometry) placemark.getGeometry();
        assertEquals(2, multi.getGeometryObject().size());
        KmlTrack track = (KmlTrack) multi.getGeometryObject().get(1);
        // A track reports itself as a LineString and can be cast to one, so its points follow the
        // same lat,lng order: 8.6 47.4 becomes (47.4, 8.6).
        assertEquals("LineString", track.getGeometryType());
        assertEquals(new LatLngInfo(47.4, 8.6), ((LineString) track).getGeometryObject().get(1));
        // Timestamps are in milliseconds: 10:00:05 minus 10:00:00 gives 5000.
        assertEquals(5000L, track.getTimestamps().get(1) - track.getTimestamps().get(0));
        // Only a styleUrl is given, so there is no inline style.
        assertNull(placemark.getInlineStyle());
    }
}
