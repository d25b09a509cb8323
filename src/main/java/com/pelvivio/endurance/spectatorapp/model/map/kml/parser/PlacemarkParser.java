/*
 * Collects one placemark's id, marker flags, style URL, name, description and geometry while
 * walking to the placemark's end tag, then builds the result. A Point child yields a KmlPoint;
 * failing that, a LineString child yields a KmlLineString; with neither, a plain KmlPlacemark is
 * returned. The text fields are copied onto whichever object is chosen.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser;

import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlLineString;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPlacemark;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPoint;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.BaseKmlTagParser;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.StringValueParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Placemark Tag Parser
 */

public class PlacemarkParser extends BaseKmlTagParser<KmlPlacemark> {

    @Override
    public KmlPlacemark parse(XmlPullParser parser) throws Exception {
        StringValueParser styleParser = new StringValueParser("styleUrl");
        StringValueParser nameParser = new StringValueParser("name");
        StringValueParser descriptionParser = new StringValueParser("description");
        PointParser pointParser = new PointParser();
        LineStringParser lineStringParser = new LineStringParser();

        int eventType = parser.getEventType();
        KmlPoint kmlPoint = null;
        KmlLineString kmlLineString = null;
        String id = null;
        String name = null;
        String style = null;
        String description = null;
        boolean isStartPoint = false;
        boolean isEndPoint = false;
        boolean isDistanceMarker = false;

        // The loop starts on the placemark's own start tag, so the first branch below reads its
        // attributes; the child parsers share this parser and advance it as they read.
        while (!(eventType == XmlPullParser.END_TAG && isParsableTag(parser.getName()))) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (isParsableTag(tagName)) {
                    // getAttributeValue returns null for an absent attribute, so id can be null.
                    id = parser.getAttributeValue("", "id");
                    // Boolean.valueOf is true only for the text true in any letter case:
                    // startPoint="TRUE" gives true, while "yes" or a missing attribute gives
                    // false.
                    isStartPoint = Boolean.valueOf(parser.getAttributeValue("", "startPoint"));
                    isEndPoint = Boolean.valueOf(parser.getAttributeValue("", "endPoint"));
                    isDistanceMarker = Boolean.valueOf(parser.getAttributeValue("", "distanceMarker"));
                } else if (styleParser.isParsableTag(tagName)) {
                    style = styleParser.parse(parser);
                } else if (nameParser.isParsableTag(tagName)) {
                    name = nameParser.parse(parser);
                } else if (descriptionParser.isParsableTag(tagName)) {
                    description = descriptionParser.parse(parser);
                } else if (pointParser.isParsableTag(tagName)) {
                    kmlPoint = pointParser.parse(parser);
                } else if (lineStringParser.isParsableTag(tagName)) {
                    kmlLineString = lineStringParser.parse(parser);
                }
            }
            eventType = parser.next();
        }
        // A point takes priority, so if both geometries appear the line string is dropped.
        if (kmlPoint != null) {
            kmlPoint.setId(id);
            // On a point, setStyleUrl and setName also write the style and name into its
            // location's extras.
            kmlPoint.setStyleUrl(style);
            kmlPoint.setName(name);
            kmlPoint.setDescription(description);

            kmlPoint.setStartPoint(isStartPoint);
            kmlPoint.setEndPoint(isEndPoint);
            kmlPoint.setDistanceMarker(isDistanceMarker);

            return kmlPoint;
        } else if (kmlLineString != null) {
            // The marker flags are not copied here, so a line string keeps the false values from
            // its constructor.
            kmlLineString.setId(id);
            kmlLineString.setStyleUrl(style);
            kmlLineString.setName(name);
            kmlLineString.setDescription(description);

            return kmlLineString;
        } else {
            return new KmlPlacemark(id, style, name, description, isStartPoint, isEndPoint, isDistanceMarker);
        }
    }
}
