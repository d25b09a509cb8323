/*
 * Walks a KML pull-parser stream once with a set of recursive readers, each starting on an
 * element's start tag and ending on its end tag. Containers nest through readContainer. Features
 * collect properties, a style reference and at most one geometry. Styles, style maps, placemarks
 * and ground overlays go into whichever maps are current: the parser's own maps at top level, or a
 * fresh set for each Document or Folder. nextChild, readText and skip keep the parser position in
 * step. Each reader must leave the parser on its element's end tag, or its siblings would be read
 * as children.
 */
package arch.map.kml;

import arch.map.kml.data.Geometry;
import arch.map.kml.info.LatLngInfo;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a KML document from a pull parser (namespace aware, so gx:Track is "Track"). Documents
 * and folders become KmlContainers; Styles, StyleMaps, Placemarks and GroundOverlays outside any
 * container are kept apart. Styles are keyed "#id" and a default style sits under the null key;
 * a StyleMap maps "#id" to the styleUrl of its normal pair. The attributes of a Placemark (id,
 * startPoint, endPoint) and its simple child elements (name, description, visibility, ...) and
 * ExtendedData become its properties. Maps keep the order of the document.
 */
public class KmlParser {

    /**
     * Prefixing each id makes the keys match the styleUrl text a placemark carries, so "#red"
     * finds the Style whose id is red.
     */
    private static final String STYLE_KEY_PREFIX = "#";

    private final XmlPullParser mParser;

    /**
     * These are LinkedHashMaps so that later drawing follows document order. The null values stand
     * for map objects not yet created.
     */
    private final HashMap<KmlPlacemark, Object> mPlacemarks = new LinkedHashMap<>();
    private final ArrayList<KmlContainer> mContainers = new ArrayList<>();
    private final HashMap<String, KmlStyle> mStyles = new LinkedHashMap<>();
    private final HashMap<String, String> mStyleMaps = new LinkedHashMap<>();
    private final HashMap<KmlGroundOverlay, Object> mGroundOverlays = new LinkedHashMap<>();

    public KmlParser(XmlPullParser parser) {
        mParser = parser;
        // This null-key entry is the only one possible, because putStyle drops styles that have no
        // id. Container style maps get no default.
        mStyles.put(null, new KmlStyle());
    }

    public void parseKml() throws XmlPullParserException, IOException {
        // Starts from the parser's current event rather than advancing, so a parser positioned on
        // the first tag is handled too.
        int eventType = mParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = mParser.getName();
                // Unmatched elements such as the kml root are not consumed. The loop walks into
                // them, so features nested inside unknown wrappers are still found.
                if (isContainer(name)) {
                    mContainers.add(readContainer());
                } else if ("Style".equals(name)) {
                    putStyle(mStyles, readStyle());
                } else if ("StyleMap".equals(name)) {
                    readStyleMap(mStyleMaps);
                } else if ("Placemark".equals(name)) {
                    mPlacemarks.put(readPlacemark(), null);
                } else if ("GroundOverlay".equals(name)) {
                    mGroundOverlays.put(readGroundOverlay(), null);
                }
            }
            // The readers end on their element's end tag, so this next call moves past it to the
            // following sibling.
            eventType = mParser.next();
        }
    }

    public ArrayList<KmlContainer> getContainers() {
        return mContainers;
    }

    public HashMap<String, KmlStyle> getStyles() {
        return mStyles;
    }

    public HashMap<String, String> getStyleMaps() {
        return mStyleMaps;
    }

    public HashMap<KmlPlacemark, Object> getPlacemarks() {
        return mPlacemarks;
    }

    public HashMap<KmlGroundOverlay, Object> getGroundOverlays() {
        return mGroundOverlays;
    }

    // region containers and features

    private static boolean isContainer(String name) {
        return "Document".equals(name) || "Folder".equals(name);
    }

    private KmlContainer readContainer() throws XmlPullParserException, IOException {
        // Attributes have to be read before nextChild moves the parser off the start tag.
        String containerId = mParser.getAttributeValue(null, "id");
        HashMap<String, String> properties = new HashMap<>();
        HashMap<String, KmlStyle> styles = new LinkedHashMap<>();
        HashMap<String, String> styleMap = new LinkedHashMap<>();
        HashMap<KmlPlacemark, Object> placemarks = new LinkedHashMap<>();
        HashMap<KmlGroundOverlay, Object> groundOverlays = new LinkedHashMap<>();
        ArrayList<KmlContainer> containers = new ArrayList<>();

        while (nextChild()) {
            String name = mParser.getName();
            if (isContainer(name)) {
                containers.add(readContainer());
            } else if ("Style".equals(name)) {
                putStyle(styles, readStyle());
            } else if ("StyleMap".equals(name)) {
                readStyleMap(styleMap);
            } else if ("Placemark".equals(name)) {
                placemarks.put(readPlacemark(), null);
            } else if ("GroundOverlay".equals(name)) {
                groundOverlays.put(readGroundOverlay(), null);
            } else if ("ExtendedData".equals(name)) {
                readExtendedData(properties);
            } else {
                // Any other child with plain text becomes a property, for example name holding
                // Trails. Children that contain elements give null and are dropped.
                readProperty(properties);
            }
        }
        return new KmlContainer(properties, styles, styleMap, placemarks, groundOverlays,
                containers, containerId);
    }

    private KmlPlacemark readPlacemark() throws XmlPullParserException, IOException {
        HashMap<String, String> properties = new HashMap<>();
        // XML attributes are copied first, while the parser still sits on the Placemark tag. A
        // later child or Data entry with the same name overwrites them.
        for (int i = 0; i < mParser.getAttributeCount(); i++) {
            properties.put(mParser.getAttributeName(i), mParser.getAttributeValue(i));
        }
        String styleUrl = null;
        KmlStyle inlineStyle = null;
        Geometry geometry = null;

        while (nextChild()) {
            String name = mParser.getName();
            if ("styleUrl".equals(name)) {
                // When an element appears more than once, the last one wins. This holds for
                // styleUrl, the inline Style and the geometry alike.
                styleUrl = readText();
            } else if ("Style".equals(name)) {
                inlineStyle = readStyle();
            } else if (isGeometry(name)) {
                geometry = readGeometry(name);
            } else if ("ExtendedData".equals(name)) {
                readExtendedData(properties);
            } else {
                readProperty(properties);
            }
        }
        return new KmlPlacemark(geometry, styleUrl, inlineStyle, properties);
    }

    private KmlGroundOverlay readGroundOverlay() throws XmlPullParserException, IOException {
        HashMap<String, String> properties = new HashMap<>();
        String imageUrl = null;
        Double north = null, south = null, east = null, west = null;
        float rotation = 0f;

        while (nextChild()) {
            String name = mParser.getName();
            if ("Icon".equals(name)) {
                while (nextChild()) {
                    if ("href".equals(mParser.getName())) {
                        imageUrl = readText();
                    } else {
                        skip();
                    }
                }
            } else if ("LatLonBox".equals(name)) {
                while (nextChild()) {
                    String boxName = mParser.getName();
                    // The text is read for every LatLonBox child before the name test, which also
                    // consumes children that are not recognised.
                    String value = readText();
                    if ("north".equals(boxName)) {
                        north = Double.parseDouble(value);
                    } else if ("south".equals(boxName)) {
                        south = Double.parseDouble(value);
                    } else if ("east".equals(boxName)) {
                        east = Double.parseDouble(value);
                    } else if ("west".equals(boxName)) {
                        west = Double.parseDouble(value);
                    } else if ("rotation".equals(boxName)) {
                        rotation = Float.parseFloat(value);
                    }
                }
            } else if ("ExtendedData".equals(name)) {
                readExtendedData(properties);
            } else {
                readProperty(properties);
            }
        }

        LatLngInfo southwest = null;
        LatLngInfo northeast = null;
        // A box is built only when all four edges are present. For example, north 2, south 1, east
        // 4 and west 3 give southwest (1, 3) and northeast (2, 4).
        if (north != null && south != null && east != null && west != null) {
            southwest = new LatLngInfo(south, west);
            northeast = new LatLngInfo(north, east);
        }
        // drawOrder and visibility come from the simple-child properties read above. A non-numeric
        // drawOrder throws NumberFormatException out of parseKml.
        float drawOrder = properties.containsKey("drawOrder")
                ? Float.parseFloat(properties.get("drawOrder")) : 0f;
        // Only the exact text "0" hides the overlay; a missing visibility element leaves it
        // visible.
        boolean visible = !"0".equals(properties.get("visibility"));
        return new KmlGroundOverlay(imageUrl, southwest, northeast, rotation, drawOrder, visible,
                properties);
    }

    /**
     * Data elements give name -> value, SimpleData elements name attribute -> text.
     */
    private void readExtendedData(HashMap<String, String> properties)
            throws XmlPullParserException, IOException {
        while (nextChild()) {
            String name = mParser.getName();
            if ("Data".equals(name)) {
                // The name attribute is read before the inner loop leaves the Data start tag.
                String key = mParser.getAttributeValue(null, "name");
                String value = null;
                while (nextChild()) {
                    if ("value".equals(mParser.getName())) {
                        value = readText();
                    } else {
                        skip();
                    }
                }
                // A Data element with no name or no value element adds nothing. A repeated name
                // overwrites the earlier value.
                if (key != null && value != null) {
                    properties.put(key, value);
                }
            } else if ("SchemaData".equals(name)) {
                while (nextChild()) {
                    // Each child here is expected to be a SimpleData, so its name attribute is
                    // taken before readText consumes it.
                    String key = mParser.getAttributeValue(null, "name");
                    String value = readText();
                    if (key != null && value != null) {
                        properties.put(key, value);
                    }
                }
            } else {
                skip();
            }
        }
    }

    // endregion

    // region geometries

    private static boolean isGeometry(String name) {
        // These names come without a prefix: a namespace-aware parser reports gx:Track as Track.
        return "Point".equals(name) || "LineString".equals(name) || "LinearRing".equals(name)
                || "Polygon".equals(name) || "MultiGeometry".equals(name)
                || "Track".equals(name) || "MultiTrack".equals(name);
    }

    private Geometry readGeometry(String name) throws XmlPullParserException, IOException {
        switch (name) {
            case "Point":
                return readPoint();
            case "LineString":
            case "LinearRing":
                return readLineString();
            case "Polygon":
                return readPolygon();
            case "MultiGeometry":
                return readMultiGeometry();
            case "Track":
                return readTrack();
            case "MultiTrack":
                return readMultiTrack();
            default:
                // Unreachable through isGeometry, but it still consumes the element so the parser
                // position stays valid.
                skip();
                return null;
        }
    }

    private KmlPoint readPoint() throws XmlPullParserException, IOException {
        KmlPoint point = null;
        while (nextChild()) {
            if ("coordinates".equals(mParser.getName())) {
                ArrayList<Double> altitudes = new ArrayList<>();
                ArrayList<LatLngInfo> coordinates = parseCoordinates(readText(), altitudes);
                // altitudes always grows in step with coordinates, so index 0 exists whenever a
                // coordinate does. A Point with empty coordinates yields null.
                if (!coordinates.isEmpty()) {
                    point = new KmlPoint(coordinates.get(0), altitudes.get(0));
                }
            } else {
                skip();
            }
        }
        return point;
    }

    private KmlLineString readLineString() throws XmlPullParserException, IOException {
        ArrayList<LatLngInfo> coordinates = new ArrayList<>();
        ArrayList<Double> altitudes = new ArrayList<>();
        while (nextChild()) {
            if ("coordinates".equals(mParser.getName())) {
                // A LinearRing is read the same way, so polygon rings reuse this reader. Its
                // altitudes are kept on the KmlLineString but dropped by readPolygon.
                coordinates = parseCoordinates(readText(), altitudes);
            } else {
                skip();
            }
        }
        return new KmlLineString(coordinates, altitudes);
    }

    private KmlPolygon readPolygon() throws XmlPullParserException, IOException {
        ArrayList<LatLngInfo> outer = new ArrayList<>();
        ArrayList<List<LatLngInfo>> inners = new ArrayList<>();
        while (nextChild()) {
            String name = mParser.getName();
            if ("outerBoundaryIs".equals(name) || "innerBoundaryIs".equals(name)) {
                boolean isOuter = "outerBoundaryIs".equals(name);
                while (nextChild()) {
                    // readLineString is called while the parser sits on the LinearRing start tag,
                    // as every reader expects.
                    if ("LinearRing".equals(mParser.getName())) {
                        ArrayList<LatLngInfo> ring = readLineString().getGeometryObject();
                        if (isOuter) {
                            // A second outer boundary replaces the first, while inner rings
                            // accumulate in document order.
                            outer = ring;
                        } else {
                            inners.add(ring);
                        }
                    } else {
                        skip();
                    }
                }
            } else {
                skip();
            }
        }
        return new KmlPolygon(outer, inners);
    }

    private KmlMultiGeometry readMultiGeometry() throws XmlPullParserException, IOException {
        ArrayList<Geometry> geometries = new ArrayList<>();
        while (nextChild()) {
            String name = mParser.getName();
            if (isGeometry(name)) {
                Geometry geometry = readGeometry(name);
                // Geometries that come back null, such as an empty Point, are left out. Nested
                // MultiGeometry elements recurse through readGeometry.
                if (geometry != null) {
                    geometries.add(geometry);
                }
            } else {
                skip();
            }
        }
        return new KmlMultiGeometry(geometries);
    }

    /**
     * gx:Track: "when" time stamps and "coord" values "lng lat alt", pairwise.
     */
    private KmlTrack readTrack() throws XmlPullParserException, IOException {
        ArrayList<LatLngInfo> coordinates = new ArrayList<>();
        ArrayList<Double> altitudes = new ArrayList<>();
        ArrayList<Long> timestamps = new ArrayList<>();
        HashMap<String, String> properties = new HashMap<>();
        while (nextChild()) {
            String name = mParser.getName();
            if ("when".equals(name)) {
                // when and coord counts are not matched against each other. A stamp none of the
                // parseTime patterns accepts is stored as null.
                timestamps.add(parseTime(readText()));
            } else if ("coord".equals(name)) {
                String[] values = readText().trim().split("\\s+");
                // gx:coord puts longitude first, so "-122.2 37.4 150" gives latitude 37.4,
                // longitude -122.2 and altitude 150. Fewer than two values throws
                // ArrayIndexOutOfBoundsException.
                coordinates.add(new LatLngInfo(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
                altitudes.add(values.length > 2 ? Double.parseDouble(values[2]) : null);
            } else if ("ExtendedData".equals(name)) {
                readExtendedData(properties);
            } else {
                skip();
            }
        }
        return new KmlTrack(coordinates, altitudes, timestamps, properties);
    }

    private KmlMultiTrack readMultiTrack() throws XmlPullParserException, IOException {
        ArrayList<KmlTrack> tracks = new ArrayList<>();
        while (nextChild()) {
            // Only Track children count. Their ExtendedData stays on each KmlTrack.
            if ("Track".equals(mParser.getName())) {
                tracks.add(readTrack());
            } else {
                skip();
            }
        }
        return new KmlMultiTrack(tracks);
    }

    /**
     * "lng,lat[,alt]" tuples separated by white space; altitudes gets one entry per tuple (null
     * when absent).
     */
    static ArrayList<LatLngInfo> parseCoordinates(String text, ArrayList<Double> altitudes) {
        ArrayList<LatLngInfo> coordinates = new ArrayList<>();
        if (text == null) {
            return coordinates;
        }
        // Trimming first means blank text splits into one empty string, which the isEmpty test
        // drops, giving an empty list.
        for (String tuple : text.trim().split("\\s+")) {
            if (tuple.isEmpty()) {
                continue;
            }
            String[] values = tuple.split(",");
            // For example, "10.5,47.2,300 11,48" gives points (47.2, 10.5) and (48, 11) with
            // altitudes 300 and null. A tuple without a comma throws
            // ArrayIndexOutOfBoundsException.
            coordinates.add(new LatLngInfo(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
            altitudes.add(values.length > 2 ? Double.parseDouble(values[2]) : null);
        }
        return coordinates;
    }

    private static Long parseTime(String text) {
        // Patterns run from most to least specific, and the first that parses wins. XXX accepts Z
        // or an offset such as +02:00.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            // A new format per attempt, pinned to UTC, so stamps without a zone or with only a
            // date are read as UTC.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text.trim()).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // null means none of the patterns matched.
        return null;
    }

    // endregion

    // region styles

    private static void putStyle(HashMap<String, KmlStyle> styles, KmlStyle style) {
        // Styles without an id attribute cannot be referenced by a styleUrl, so they are not
        // stored.
        if (style.getStyleId() != null) {
            styles.put(STYLE_KEY_PREFIX + style.getStyleId(), style);
        }
    }

    private KmlStyle readStyle() throws XmlPullParserException, IOException {
        KmlStyle style = new KmlStyle();
        // The id is taken from the Style start tag before its children are read. A missing id
        // leaves it null.
        style.setStyleId(mParser.getAttributeValue(null, "id"));
        while (nextChild()) {
            String name = mParser.getName();
            if ("IconStyle".equals(name)) {
                readIconStyle(style);
            } else if ("LineStyle".equals(name)) {
                while (nextChild()) {
                    String child = mParser.getName();
                    // readText runs for every child, recognised or not, so each is consumed to its
                    // end tag.
                    String value = readText();
                    if ("color".equals(child)) {
                        style.setOutlineColor(parseColor(value));
                    } else if ("width".equals(child)) {
                        style.setWidth(Float.parseFloat(value));
                    } else if ("colorMode".equals(child)) {
                        style.setLineColorMode(value);
                    }
                }
            } else if ("PolyStyle".equals(name)) {
                while (nextChild()) {
                    String child = mParser.getName();
                    String value = readText();
                    if ("color".equals(child)) {
                        style.setFillColor(parseColor(value));
                    } else if ("fill".equals(child)) {
                        style.setFill(parseBoolean(value));
                    } else if ("outline".equals(child)) {
                        style.setOutline(parseBoolean(value));
                    } else if ("colorMode".equals(child)) {
                        style.setPolyColorMode(value);
                    }
                }
            } else if ("BalloonStyle".equals(name)) {
                while (nextChild()) {
                    String child = mParser.getName();
                    String value = readText();
                    // Children that contain elements give null and are ignored. Those with plain
                    // text are stored under their element name.
                    if (value != null) {
                        style.setBalloonOption(child, value);
                    }
                }
            } else {
                skip();
            }
        }
        return style;
    }

    private void readIconStyle(KmlStyle style) throws XmlPullParserException, IOException {
        while (nextChild()) {
            String name = mParser.getName();
            if ("Icon".equals(name)) {
                while (nextChild()) {
                    if ("href".equals(mParser.getName())) {
                        style.setIconUrl(readText());
                    } else {
                        skip();
                    }
                }
            } else if ("hotSpot".equals(name)) {
                // A hotSpot without x or y makes parseFloat throw NullPointerException. Units pass
                // through as written, for example fraction.
                float x = Float.parseFloat(mParser.getAttributeValue(null, "x"));
                float y = Float.parseFloat(mParser.getAttributeValue(null, "y"));
                style.setHotSpot(x, y, mParser.getAttributeValue(null, "xunits"),
                        mParser.getAttributeValue(null, "yunits"));
                // hotSpot's data sits in attributes, but the element still has to be consumed to
                // its end tag before nextChild.
                skip();
            } else {
                // Here the text is read before matching, which also consumes unknown IconStyle
                // children.
                String value = readText();
                if ("scale".equals(name)) {
                    style.setIconScale(Double.parseDouble(value));
                } else if ("heading".equals(name)) {
                    style.setHeading(Float.parseFloat(value));
                } else if ("color".equals(name)) {
                    style.setMarkerColor(parseColor(value));
                } else if ("colorMode".equals(name)) {
                    style.setIconColorMode(value);
                }
            }
        }
    }

    private void readStyleMap(HashMap<String, String> styleMaps)
            throws XmlPullParserException, IOException {
        String id = mParser.getAttributeValue(null, "id");
        while (nextChild()) {
            if ("Pair".equals(mParser.getName())) {
                String key = null;
                String styleUrl = null;
                while (nextChild()) {
                    String name = mParser.getName();
                    if ("key".equals(name)) {
                        key = readText();
                    } else if ("styleUrl".equals(name)) {
                        styleUrl = readText();
                    } else {
                        skip();
                    }
                }
                // Only the normal pair is kept, so highlight styles are dropped. For example,
                // StyleMap id "route" with normal styleUrl "#route-n" maps "#route" to "#route-n".
                if (id != null && "normal".equals(key) && styleUrl != null) {
                    styleMaps.put(STYLE_KEY_PREFIX + id, styleUrl);
                }
            } else {
                skip();
            }
        }
    }

    /**
     * KML colours are aabbggrr hex; the result is an Android ARGB int.
     */
    static int parseColor(String value) {
        // For example, "7f0000ff" is read as alpha 7f, blue 00, green 00, red ff and returns
        // 0x7fff0000, a half-transparent red.
        String hex = value.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (hex.length() == 6) {
            // A six-digit value gets full opacity, so "00ff00" becomes "ff00ff00", which gives
            // opaque green.
            hex = "ff" + hex;
        }
        // Parsed as a long because eight hex digits from 80000000 up overflow Integer.parseInt.
        // The final shift still puts high alphas into a negative int, as Android colours are.
        long abgr = Long.parseLong(hex, 16);
        int alpha = (int) ((abgr >> 24) & 0xff);
        int blue = (int) ((abgr >> 16) & 0xff);
        int green = (int) ((abgr >> 8) & 0xff);
        int red = (int) (abgr & 0xff);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    private static boolean parseBoolean(String value) {
        // Anything other than these two, including "True" or blank text, counts as false.
        return "1".equals(value) || "true".equals(value);
    }

    // endregion

    // region pull parser helpers

    /**
     * Moves to the next child start tag of the current element; false at the element's end tag.
     * Each child must be read to its own end tag before the next call.
     */
    private boolean nextChild() throws XmlPullParserException, IOException {
        while (true) {
            // TEXT, comment and other events between children are passed over. Only a start tag,
            // an end tag or the document end stops the loop.
            int eventType = mParser.next();
            if (eventType == XmlPullParser.START_TAG) {
                return true;
            }
            // Because the previous child was read to its own end tag, the END_TAG found here
            // belongs to the parent element.
            if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
                return false;
            }
        }
    }

    /**
     * The trimmed text of the current element, or null when it holds elements (which are
     * skipped); ends on the element's end tag.
     */
    private String readText() throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        boolean hasElements = false;
        // Depth starts at 1 because the caller is on the element's start tag. Only text directly
        // inside it is kept.
        int depth = 1;
        while (depth > 0) {
            int eventType = mParser.next();
            if (eventType == XmlPullParser.START_TAG) {
                depth++;
                hasElements = true;
            } else if (eventType == XmlPullParser.END_TAG) {
                depth--;
            } else if (eventType == XmlPullParser.TEXT && depth == 1) {
                text.append(mParser.getText());
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        // For example, description holding "a" and then a b element gives null. An empty element
        // gives an empty string, not null.
        return hasElements ? null : text.toString().trim();
    }

    private void readProperty(HashMap<String, String> properties)
            throws XmlPullParserException, IOException {
        // The name is captured first because readText moves the parser to the end tag. A repeated
        // element overwrites the earlier value.
        String name = mParser.getName();
        String value = readText();
        if (value != null) {
            properties.put(name, value);
        }
    }

    private void skip() throws XmlPullParserException, IOException {
        // Reusing readText consumes the element and everything nested in it, and discards the
        // text.
        readText();
    }

    // endregion
}
