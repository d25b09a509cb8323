/*
 * Turns a line string element into a KmlLineString by running CoordinateParser on the same parser,
 * keeping the coordinates in document order.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser;

import android.location.Location;

import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlLineString;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.SimpleTagParser;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * LineString kml Parser
 */

public class LineStringParser extends SimpleTagParser<KmlLineString> {

    @Override
    protected KmlLineString convert(XmlPullParser parser) throws Exception {
        CoordinateParser coordinateParser = new CoordinateParser();
        List<Location> coordinates = coordinateParser.parse(parser);

        // Only the coordinates are set here; PlacemarkParser fills in the id, name, style and
        // description afterwards.
        return new KmlLineString(coordinates);
    }
}
