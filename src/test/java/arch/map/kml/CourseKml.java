/*
 * Gives the map tests one course document as KML text, which can be written to a file and read
 * back with the same pull-parser setup the KML loader uses. KmlParserTest and FilterTest both call
 * write and then parse on a temporary folder, so each of them works on a freshly parsed tree.
 * Their assertions on ids, coordinates, colours and counts are tied to the exact content of KML.
 */
package arch.map.kml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The course KML the map tests write: a line, a polygon with a hole, styled points with icons (a
 * file icon and a base64 one), a StyleMap, nested folders, Placemark attributes
 * id/startPoint/endPoint, ExtendedData and a ground overlay.
 */
public final class CourseKml {

    /**
     * A data URI is used both as the medic icon and as the ground overlay image, so tests can
     * compare getImageUrl against this constant directly.
     */
    public static final String PNG_1PX = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Coordinates are lng,lat with an optional altitude. The line's coordinates include a newline
     * to show that any whitespace separates tuples. Both polygon rings repeat their first point at
     * the end, so the outer ring has four tuples. Colours are aabbggrr. The start placemark uses
     * the StyleMap and the finish placemark uses the base64 icon style. FilterTest relies on this
     * when matching by styleUrl prefix.
     */
    public static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n"
            + "<Document id=\"course\"><name>Marathon</name>\n"
            + " <Style id=\"line-red\"><LineStyle><color>ff0000ff</color><width>4</width></LineStyle></Style>\n"
            + " <Style id=\"area\"><LineStyle><color>ff00ff00</color><width>2</width></LineStyle>"
            + "<PolyStyle><color>7fff0000</color><outline>0</outline></PolyStyle></Style>\n"
            + " <Style id=\"icon-water-normal\"><IconStyle><scale>1.5</scale><Icon><href>icons/water.png</href></Icon>"
            + "<hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/></IconStyle>"
            + "<BalloonStyle><text>$[name] at km $[km]</text></BalloonStyle></Style>\n"
            + " <Style id=\"icon-water-highlight\"><IconStyle><scale>2</scale></IconStyle></Style>\n"
            + " <StyleMap id=\"icon-water\"><Pair><key>normal</key><styleUrl>#icon-water-normal</styleUrl></Pair>"
            + "<Pair><key>highlight</key><styleUrl>#icon-water-highlight</styleUrl></Pair></StyleMap>\n"
            + " <Style id=\"icon-medic\"><IconStyle><Icon><href>" + PNG_1PX + "</href></Icon></IconStyle></Style>\n"
            + " <Folder id=\"route\"><name>Route</name>\n"
            + "  <Placemark id=\"route-line\"><name>Full course</name><styleUrl>#line-red</styleUrl>"
            + "<LineString><coordinates>-122.40,37.78,10 -122.41,37.79,12\n -122.42,37.80,11</coordinates></LineString></Placemark>\n"
            + "  <Folder id=\"areas\"><name>Areas</name>\n"
            + "   <Placemark id=\"finish-area\"><name>Finish area</name><styleUrl>#area</styleUrl><Polygon>"
            + "<outerBoundaryIs><LinearRing><coordinates>-122.43,37.80 -122.41,37.80 -122.41,37.82 -122.43,37.80</coordinates></LinearRing></outerBoundaryIs>"
            + "<innerBoundaryIs><LinearRing><coordinates>-122.425,37.805 -122.42,37.805 -122.42,37.81 -122.425,37.805</coordinates></LinearRing></innerBoundaryIs>"
            + "</Polygon></Placemark>\n"
            + "  </Folder>\n"
            + " </Folder>\n"
            + " <Folder id=\"landmarks\"><name>Landmarks</name>\n"
            + "  <Placemark id=\"water-1\"><name>Water 1</name><description><![CDATA[<b>Water</b> station]]></description>"
            + "<styleUrl>#icon-water</styleUrl><ExtendedData><Data name=\"km\"><value>5</value></Data></ExtendedData>"
            + "<Point><coordinates>-122.405,37.785</coordinates></Point></Placemark>\n"
            + "  <Placemark id=\"medic-1\"><name>Medic</name><styleUrl>#icon-medic</styleUrl>"
            + "<Point><coordinates>-122.415,37.795</coordinates></Point></Placemark>\n"
            + "  <Placemark id=\"start\" startPoint=\"true\"><name>Start</name><styleUrl>#icon-water</styleUrl>"
            + "<Point><coordinates>-122.40,37.78</coordinates></Point></Placemark>\n"
            + "  <Placemark id=\"finish\" endPoint=\"true\"><name>Finish</name><styleUrl>#icon-medic</styleUrl>"
            + "<Point><coordinates>-122.42,37.80</coordinates></Point></Placemark>\n"
            + "  <GroundOverlay><name>Expo</name><Icon><href>" + PNG_1PX + "</href></Icon>"
            + "<LatLonBox><north>37.79</north><south>37.78</south><east>-122.40</east><west>-122.41</west>"
            + "<rotation>15</rotation></LatLonBox></GroundOverlay>\n"
            + " </Folder>\n"
            + "</Document>\n"
            + "</kml>\n";

    /**
     * Only static members are used, so no instances are made.
     */
    private CourseKml() {
    }

    /**
     * Creates the folder if needed, ignoring the result when it already exists, and overwrites any
     * file of the same name. The bytes are UTF-8 to match the XML declaration.
     */
    public static File write(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(KML.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Parses the written file the way KmlFile does: a namespace aware pull parser.
     */
    public static KmlParser parse(File file) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace awareness lets gx:Track and gx:coord be told apart from plain KML elements.
        factory.setNamespaceAware(true);
        XmlPullParser xmlParser = factory.newPullParser();
        try (InputStream in = new FileInputStream(file)) {
            // A null encoding lets the pull parser take the encoding from the XML declaration.
            xmlParser.setInput(in, null);
            KmlParser parser = new KmlParser(xmlParser);
            // The whole document is parsed while the stream is still open. The parser is returned
            // already filled, and the stream is closed on return.
            parser.parseKml();
            return parser;
        }
    }
}
