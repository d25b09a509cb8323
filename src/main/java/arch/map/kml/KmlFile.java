/*
 * Parses a KML stream into containers, styles, placemarks and ground overlays, then builds two
 * lookups over the container tree: one map holding every style, and one list of placemarks per
 * geometry type. Parsing runs inside the constructor, so the object is fully indexed once
 * construction returns. A null stream, or an IOException while reading, leaves every field null.
 * Location lists are built on demand by walking the same container tree and turning Point and
 * LineString coordinates into android Location objects with only latitude and longitude set.
 */
package arch.map.kml;

import android.location.Location;

import arch.component.logger.MobileLog;
import arch.map.kml.data.Geometry;
import arch.map.kml.data.LineString;
import arch.map.kml.data.Point;
import arch.map.kml.info.LatLngInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import rx.Observable;

public class KmlFile {

    // Variables to store the layers objects

    private HashMap<KmlGroundOverlay, Object> mParserGroundOverlays;
    /**
     * Style maps as returned by the parser, kept unchanged for callers of getParserStyleMaps.
     */
    private HashMap<String, String> mParserStyleMaps;
    private HashMap<String, KmlStyle> mParserStyles;
    private HashMap<KmlPlacemark, Object> mParserPlacemarks;
    private ArrayList<KmlContainer> mParserContainers;

    /**
     * Top-level containers; the roots walked by store, the style and placemark indexes, and
     * getPlacemarkLocations.
     */
    private ArrayList<KmlContainer> mContainers;

    /**
     * Styles from every container at every depth, merged by putAllStyles; when two containers use
     * the same key, the one visited later wins.
     */
    private HashMap<String, KmlStyle> mAllStyles;

    /**
     * Placemarks keyed by their geometry type string, such as "Point" or "LineString"; only
     * placemarks that have a geometry are added.
     */
    private HashMap<String, ArrayList<KmlPlacemark>> mGroupPlacemarks;

    /**
     * Optional; when present it receives the parsed containers before the indexes are built.
     */
    private final KmlAutoRegistry mKmlAutoRegistry;
    /**
     * Only stored and returned by getKmlPath; parsing does not use it.
     */
    private final String mKmlPath;

    /**
     * Creates a new KmlFile from the given stream
     *
     * @param in stream to read KML file
     * @throws XmlPullParserException
     */
    public KmlFile(InputStream in) throws XmlPullParserException {
        this(in, null);
    }

    /**
     * @param in      stream to read KML file
     * @param kmlPath full path to the kml file
     * @throws XmlPullParserException
     */
    public KmlFile(InputStream in,
                   String kmlPath) throws XmlPullParserException {
        this(in, kmlPath, null);
    }

    /**
     * The fields are assigned before processParser because it reads mKmlAutoRegistry; a malformed
     * document surfaces here as XmlPullParserException.
     */
    public KmlFile(InputStream in, String kmlPath,
                   KmlAutoRegistry kmlAutoRegistry) throws XmlPullParserException {
        mKmlAutoRegistry = kmlAutoRegistry;
        mKmlPath = kmlPath;
        processParser(in);
    }

    /**
     * Nothing is parsed until subscription, because fromCallable defers the constructor call; a
     * parse exception reaches the subscriber as an error. No registry is passed.
     */
    public static Observable<KmlFile> createKmlFile(final InputStream in, final String kmlPath) {
        return Observable.fromCallable(() -> new KmlFile(in, kmlPath));
    }

    /**
     * Parses the KML input stream and stores the parsed objects.
     *
     * @param in input stream
     * @throws XmlPullParserException
     */
    private void processParser(InputStream in) throws XmlPullParserException {
        // With no stream every index stays null, so getPlacemarks and getPlacemarkGroups return
        // null and getPlacemarkLocations returns an empty list.
        if (in == null) {
            return;
        }

        // The parse error is held here and not thrown inside the try, so that finally closes the
        // stream before the error is rethrown below.
        XmlPullParserException parsingException = null;
        KmlParser parser = null;
        try {
            XmlPullParser xmlParser = createXmlParser(in);
            parser = new KmlParser(xmlParser);

            parser.parseKml();

            MobileLog.d(KmlFile.class, "KmlFile parseKml done.");
        } catch (IOException e) {
            // An IOException is logged and the method returns, so the indexes stay null; the
            // stream is still closed in finally.
            MobileLog.e(KmlFile.class, "IOException|Parser", e);
            return;
        } catch (XmlPullParserException e) {
            parsingException = e;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                MobileLog.e(KmlFile.class, "IOException|CloseStream", e);
            }
        }
        if (parsingException != null) {
            throw parsingException;
        }

        MobileLog.d(KmlFile.class, "processParser finished.");

        // The same containers go to the registry and to store, so both see one tree.
        ArrayList<KmlContainer> containers = parser.getContainers();

        if (mKmlAutoRegistry != null) {
            mKmlAutoRegistry.add(containers);
        }

        mParserStyles = parser.getStyles();
        mParserStyleMaps = parser.getStyleMaps();
        mParserPlacemarks = parser.getPlacemarks();
        mParserContainers = parser.getContainers();
        mParserGroundOverlays = parser.getGroundOverlays();
        store(containers);
    }

    private void addCustomizeStyles(Iterable<KmlContainer> containers) {
        for (KmlContainer container : containers) {
            if (container.hasPlacemarks()) {
                HashMap<KmlPlacemark, Object> placemarks = container.getPlacemarksHashMap();
                int length = placemarks.keySet().size();

                for (KmlPlacemark placemark : placemarks.keySet().toArray(new KmlPlacemark[length])) {
                    //create style
                    if (placemark.hasGeometry()) {
                        if ("LineString".equals(placemark.getGeometry().getGeometryType())) {
                            addPointsOfLineToContainer(container,
                                    (LineString) placemark.getGeometry());
                        } else if ("MultiGeometry".equals(placemark.getGeometry().getGeometryType())) {
                            KmlMultiGeometry kmlMultiGeometry = (KmlMultiGeometry) placemark.getGeometry();
                            for (Geometry geometry : kmlMultiGeometry.getGeometryObject()) {
                                if ("LineString".equals(geometry.getGeometryType())) {
                                    addPointsOfLineToContainer(container, (LineString) geometry);
                                }
                            }
                        }
                    }
                }
            } else if (container.hasContainers()) {
                //if cointainer has no placemarks let's check whether it has child containers
                addCustomizeStyles(container.getContainers());
            }
        }
    }

    private void addPointsOfLineToContainer(KmlContainer container, LineString geometry) {
        List<LatLngInfo> geometryObject = geometry.getGeometryObject();
        if (geometryObject.size() > 1) {
            addPointStyles(container.getStyles());

            container.setPlacemark(
                    createPointPlacemark(geometryObject.get(0), "#Path_Start", true), null);
            container.setPlacemark(
                    createPointPlacemark(geometryObject.get(geometryObject.size() - 1), "#Path_Finish", false), null);
        }
    }

    private KmlPlacemark createPointPlacemark(LatLngInfo geometryObject, String styleUrl, boolean isPathStart) {
        HashMap<String, String> properties = new HashMap<>();
        KmlPoint geometry = new KmlPoint(geometryObject);

        if (isPathStart) {
            properties.put("startPoint", "true");
        } else {
            properties.put("endPoint", "true");
        }

        return new KmlPlacemark(geometry, styleUrl, null, properties);
    }

    private void addPointStyles(HashMap<String, KmlStyle> styles) {
        KmlStyle style = new KmlStyle();
        style.setIconScale(1.0);
        style.setIconUrl("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAJYAAACWCAMAAAAL34HQAAAAq1BMVEUAAAAAo98AntsAndoAntsAntsAntsAntsAntsAntwAntwAoN4AseIAndsAntsAntsAntsAn9wAn9wApOEAqv8AntsAntsAntoAntsAntsAntsAn9wAot0AoeQApNsAntsAndsAndr///8Potz6/f7k9Puw4fOW1vBdwOdSvOUlq98Gn9qAzuz1+/3t+Pzq9vu85fWj2/F5y+txyOpsxulhwug9tOI4suI0sOETq0c/AAAAIXRSTlMAG/n06sOOhHxcRjAIueDc0nRWGQOr7+zVnZttHhMOuKzSAvWHAAADlklEQVR42szUN27FMBBF0WGQKJHK4eeABzd278L7X5krl7IC41kBgXc5ZKkyQ3Gd31nXnDk/N132nq/FYCqK5lHmdYMFTZ2XDwptLG8tVrW3cqRgTH7BZpfcUACs77BT1zPyqiprHFKXFfnyKiQOk8WLfHiqE6yc1JNcG3MBayIf3TZVcDjBC4eN6RbOtJrcYDOcmhnZm3oBx0Q/kSWWwYOMWVYl4YXUNgMqeKOmtAa0HdJIeCXNoawEPBMHAhs4vOMD7XRHEHfaRSEQleSrAJXcgjt3HBDUxu41R1Bc0wZGIDBhaBWTCE4yWjFliCCb0jkNO86ERiQ6tbD+8kotrNW8ekTUL04oEJFYmnFGVHNiv/Df31i1OOzj5+vz+5fVesFJIAiCANqiEoyrEElUCBCqZ//L/3//k6nEBAJiqnfmHWHSU1Wr1SYvDg61tSO51kIt1W6ySPRMspjsKtTSkivdBuyqIp3qH6ZpUcGu0ZVLTZiV2UxvmmUlzJpyYWgOh3IZ67/iZQmj+6FnRbtMCZnDDVxlj95hsp0rZb6FyfvI4xu6VGmpwwX+M0YPMNgnapDsYfAQyckTDPJYTeIcBk9y8gLeWs3W4L2cTQfwJlrDBLw7emfxb8W/F7G7OmDlWlMOVkd+PYO1j7WmeA/Ws7UOXaK1JQ5HfDF+gpSqhxSkTznqgrRVL1uQuqYsdXP1MnemRO2Dk6mnDJy+/GiDUqq3EpS2fBuAs1RvS3AG/GmVsXqLS/64mr6XFf66mvR6qGYawKyiV8QrGIUGUYDxKhL5B3z4qI/Inq6mGsS0Itv6DYydBrID401a/ps0/E5tSQ+MhQayAKMnYzASDSQBY8zFltNgHBdcjyAcNJgDCI/S8Q/T8IHa4UI+12ByLuY/QNhoMBsQPqQBwkqDWYHQ+Grmjm0AhkEginoBSmrYf0qXiJ7ibRApUWy4f199LPQlop88+oNAf6clHj71UjyqU73YoNdA9NKMjhjoQIaOr+qwj65G0EUSunZDl5TqShddgKNxARquqFEUGtyhMacaCqMROgocqHgGCrOg6I8KSqFYmQrhociiCniiOKwKD6OotQqmqxg/WnpQKyJooUatH6llLbXahhYB1dqkWjJVK7lqgVmte6vleFUloIoXVE2FKvVQFSiqMEbV67AyIlXdpIquWC0YK1FTlXOsoI/VGbLyR1aV6YpFXQ2rK63dit+OUfxGXyh+P3h+9TXq5YSHAAAAAElFTkSuQmCC");
        style.setHotSpot(0.5f, 0.5f, "fraction", "fraction");
        style.setStyleId("Path_Start");
        styles.put("#Path_Start", style);

        style = new KmlStyle();
        style.setIconScale(1.0);
        style.setIconUrl("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAJYAAACWCAMAAAAL34HQAAAAqFBMVEUAAAAAntsApOEAntsAndoAntsAntsAntwAntwAot8AndsAntsAntsAntsAntsAntsAn9wAn9wAoN8Ar+UAntsAntsAntsAntsAntsAntsAntoAn9wAoNwAoeQApNsAttsAntsAndsAndr///+AzuxgweeQ1O7g8/rZ8Pl+zewkq99mxOhQu+X0+v2z4vQ1seEKodvo9vvI6feV1u8Vpd3G6faZ1/BoxOkgAQiCAAAAInRSTlMA6xn59IR8V0YcueDc0sKMdF4vCavv1cadm5JtMxMOB7isEHj1qwAAA/ZJREFUeNrM2O1ymkAUxvGzgLyjCL4navLUSWO0SWva3v+ltf2Q2aai7hHOaX5X8J+BfZaBWqqrKJyN7qZFZnzfZMX0bjQLo6qm/yYZLtIMJ2TpYpiQNi+a57gon0ceqakGEzibDCpS4JUFmIrSI1H1MMVV0mFNUlahwdVMuCIJy94YrYx7S+qaNwjQWjDwqEvr0Ecn/HBNnYlzdCaPu1rzETo16mT9ywAdC0pqy+tDQN+jVmIDESamFnoQ06NrJX0I6id0lVsDUeaWrhAHEBbExBb5EOdHxHQDFTcf5gi+1/uQVUDvwz1B5nOMoCpyXAYfqvzYaUUDKAscdjUxUGcSuqSPJg+Pn988vqJz/eumYf/pbzs0EJ2JGI2277Ie0L2YzvAMGm3Es4zHfrEYWSKvV4lGKlkoT25DgEY6WUFCzUZoppOFEesUAgJZ7qdxneOk91mHTQtPOClf07EQDlmtHXBGSEc8XyPryxPO8I/HawCNrB3OGtA/loFG1jPOC5ZHV7RC1rfvzCt7NdbI2uOS8eroGIpn/YTldBhro5D1+BWXmZqsIRSyXuBiSFaqkLWFk9RWeZDPOsCRndRSLsvOO/+7q5DP2sFV8VZVQTzrGe4qex0ysgTmvflinIhn7cEwsedQMMvOO+8sRnJZdt75f5bm0lkv4JnTH7lw1hZMOf2WQDbrALbEXtOMLIF5P76uFxDN2oFvYb8epLK24EuJKMNlG41zaGVENRxsVFbLqqkCRLKsV7BVduPl5nQProhCyGXZ7wemkGZiWdYzmGZ0z8hSG697ShlZalOf0lQwy/oBlikVnCytsS8o42RpjX1GhpOlNfaGfE6W1tj7v6i1kxSEgSiKomm0gmmIaWxBzcSp+1+eM53er3jBWsGBhEfV/y/GssK+jH1EK+zz2C9vhX0TCwgr7LtYnFphf8gWj8XDfslmj8XDfo5dbKywP8augVbYp08uzY/7Fwf99RV5YlhrzvcZyYPMZ03k+aqzGvTY11k1Go3orDMaJOmsAY3ddNYGDSltVstGujbrxAbgNqti6wKbVbDliszaw1WUzOrh4k5mjXDN6bI6uhR2WVu6QndZBS0cqKwa1zNU1oDLLCYrn3D1x2QlXpQSWbsrr5WJrHWghOexVpdAZdFj9ZGCp8Yqi0gd9tes10mh8rDFam//U7V+VnOHRgCAMBAEFSZdhCbovzMkg4uI2Hwdf6se09UbPxo9qImIGtSg+VEt1jq7fWtm2qaGgGg2qUamapKrBsxq7q3G8SoloMILKlOhoh4qgaKCMSyvo2JEKt3EQlcqC8Yiaio5xwJ9LGfI4o8slenCoi7D6qK1P/Gb8YjfyA7i9wKJEDGz2vVQGQAAAABJRU5ErkJggg==");
        style.setHotSpot(0.5f, 0.5f, "fraction", "fraction");
        style.setStyleId("Path_Finish");
        styles.put("#Path_Finish", style);
    }

    public HashMap<String, KmlStyle> getParserStyles() {
        return mParserStyles;
    }

    public HashMap<String, String> getParserStyleMaps() {
        return mParserStyleMaps;
    }

    public HashMap<KmlPlacemark, Object> getParserPlacemarks() {
        return mParserPlacemarks;
    }

    public ArrayList<KmlContainer> getParserContainers() {
        return mParserContainers;
    }

    public HashMap<KmlGroundOverlay, Object> getParserGroundOverlayMap() {
        return mParserGroundOverlays;
    }

    public ArrayList<KmlContainer> getContainer() {
        return mContainers;
    }

    /**
     * Falls back to the style stored under the null key. For example, if "#red" is absent, the
     * result is mAllStyles.get(null), which is null unless some container put a style under a null
     * key.
     */
    public KmlStyle getPlacemarkStyle(String styleId) {
        KmlStyle kmlStyle = mAllStyles.get(null);
        if (mAllStyles.get(styleId) != null) {
            kmlStyle = mAllStyles.get(styleId);
        }

        return kmlStyle;
    }

    /**
     * Returns the indexed list itself, not a copy, or null if no placemark has that geometry type.
     */
    public Iterable<KmlPlacemark> getPlacemarks(String geometryType) {
        if (mGroupPlacemarks == null) {
            return null;
        }

        return mGroupPlacemarks.get(geometryType);
    }

    /**
     * Builds a new list from all groups. The group order follows HashMap iteration, not document
     * order, so placemarks of different types can come back interleaved differently from the file.
     */
    public Iterable<KmlPlacemark> getPlacemarks() {
        if (mGroupPlacemarks == null) {
            return null;
        }
        ArrayList<KmlPlacemark> newGroupPlacemarks = new ArrayList<>();
        for (ArrayList<KmlPlacemark> placemarks : mGroupPlacemarks.values()) {
            newGroupPlacemarks.addAll(placemarks);
        }

        return newGroupPlacemarks;
    }

    /**
     * Returns null both before indexing and when no placemark has a geometry, so callers never
     * receive an empty array.
     */
    public String[] getPlacemarkGroups() {
        if (mGroupPlacemarks == null) {
            return null;
        }

        int size = mGroupPlacemarks.size();
        if (size == 0) {
            return null;
        }

        return mGroupPlacemarks.keySet().toArray(new String[size]);
    }

    public String getKmlPath() {
        return mKmlPath;
    }

    /**
     * Store the objects within the model.
     *
     * @param containers containers object parsed from KML input stream
     */
    private void store(ArrayList<KmlContainer> containers) {
        // Both indexes are created fresh, so calling store again replaces all earlier results.
        mAllStyles = new HashMap<>();
        mContainers = containers;

        mGroupPlacemarks = new HashMap<>();

        // Styles and placemarks are indexed by separate walks that share no state, so their order
        // does not matter.
        putAllStyles(containers);
        putGroupPlacemarks(containers);
    }

    /**
     * Walks the tree depth-first, and a container's styles are copied before its children's. A
     * child that reuses a parent's key overwrites it: if parent and child both define "#s", the
     * child's style is kept.
     */
    private void putAllStyles(Iterable<KmlContainer> containers) {
        if (containers != null) {
            for (KmlContainer kmlContainer : containers) {
                if (kmlContainer.getStyles() != null) {
                    mAllStyles.putAll(kmlContainer.getStyles());
                }

                if (kmlContainer.hasContainers()) {
                    putAllStyles(kmlContainer.getContainers());
                }
            }
        }
    }

    /**
     * A container's own placemarks go in before its children's, so within one geometry type the
     * lists keep parent-before-child order.
     */
    private void putGroupPlacemarks(Iterable<KmlContainer> containers) {
        if (containers != null) {
            for (KmlContainer kmlContainer : containers) {
                if (kmlContainer.hasPlacemarks()) {
                    for (KmlPlacemark placemark : kmlContainer.getPlacemarks()) {
                        // Placemarks without a geometry are skipped.
                        if (!placemark.hasGeometry()) {
                            continue;
                        }
                        String geometryType = placemark.getGeometry().getGeometryType();
                        putPlacemark(geometryType, placemark);
                    }
                }

                if (kmlContainer.hasContainers()) {
                    putGroupPlacemarks(kmlContainer.getContainers());
                }
            }
        }
    }

    /**
     * Creates the list for a geometry type the first time that type appears; later placemarks of
     * the same type are added to that list.
     */
    private void putPlacemark(String geometryType, KmlPlacemark placemark) {
        ArrayList<KmlPlacemark> geometryPlacemarks = mGroupPlacemarks.get(geometryType);
        if (geometryPlacemarks == null) {
            geometryPlacemarks = new ArrayList<>();
            mGroupPlacemarks.put(geometryType, geometryPlacemarks);
        }

        geometryPlacemarks.add(placemark);
    }

    /**
     * Concatenates the locations of each top-level container, subtree by subtree, in list order.
     */
    public ArrayList<Location> getPlacemarkLocations() {
        ArrayList<Location> locations = new ArrayList<>();

        if (mContainers != null) {
            for (KmlContainer container : mContainers) {
                locations.addAll(getPlacemarkLocations(container));
            }
        }

        return locations;
    }

    /**
     * The container's own placemarks come first, then each child container in order, recursively.
     */
    private ArrayList<Location> getPlacemarkLocations(KmlContainer container) {
        ArrayList<Location> locations = new ArrayList<>();

        if (container.hasPlacemarks()) {
            locations.addAll(getPlacemarkLocations(container.getPlacemarks()));
        }

        if (container.hasContainers()) {
            for (KmlContainer subContainer : container.getContainers()) {
                locations.addAll(getPlacemarkLocations(subContainer));
            }
        }

        return locations;
    }

    private ArrayList<Location> getPlacemarkLocations(Iterable<KmlPlacemark> placemarks) {
        ArrayList<Location> locations = new ArrayList<>();

        // Only "LineString" and "Point" give locations; other geometry types, such as
        // MultiGeometry, add nothing. A line with 5 vertices adds 5 locations. The casts depend on
        // the type string matching the geometry class.
        for (KmlPlacemark placemark : placemarks) {
            if (placemark.hasGeometry()) {
                Geometry geometry = placemark.getGeometry();
                String geometryType = geometry.getGeometryType();
                if ("LineString".equals(geometryType)) {
                    locations.addAll(parse(((LineString) geometry).getGeometryObject()));
                    continue;
                }

                if ("Point".equals(geometryType)) {
                    locations.add(parse(((Point) geometry).getGeometryObject()));
                    continue;
                }
            }
        }

        return locations;
    }

    private static XmlPullParser createXmlParser(InputStream in) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace awareness makes prefixed element names come through the parser as namespace
        // plus local name.
        factory.setNamespaceAware(true);
        XmlPullParser xmlParser = factory.newPullParser();
        // A null encoding tells XmlPullParser to detect the encoding from the stream itself.
        xmlParser.setInput(in, null);
        return xmlParser;
    }

    private static List<Location> parse(List<LatLngInfo> latLngInfoList) {
        List<Location> locations = new ArrayList<>();
        // A null or empty vertex list gives an empty, modifiable list rather than null.
        if (latLngInfoList == null || latLngInfoList.isEmpty()) {
            return locations;
        }

        for (LatLngInfo latLngInfo : latLngInfoList) {
            locations.add(parse(latLngInfo));
        }

        return locations;
    }

    private static Location parse(LatLngInfo latLngInfo) {
        // The provider string is fixed and only latitude and longitude are set; altitude, time and
        // accuracy keep Location's defaults.
        Location location = new Location("gps");
        location.setLatitude(latLngInfo.getLatitude());
        location.setLongitude(latLngInfo.getLongitude());
        return location;
    }
}
