package com.pelvivio.endurance.spectatorapp.model.map.kml.parser;

import android.location.Location;

import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPoint;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.SimpleTagParser;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * PointParser is a sub Parser.
 * parse <Point> Tag's value, and parse <coordinates> to a KmlPoint
 */

public class PointParser extends SimpleTagParser<KmlPoint> {

    @Override
    public KmlPoint convert(XmlPullParser parser) throws Exception {
        CoordinateParser coordinateParser = new CoordinateParser();
        List<Location> coordinate = coordinateParser.parse(parser);
        // The coordinate list always has at least one item, since an empty text throws instead.
        // Only the first tuple is used.
        return new KmlPoint(coordinate.get(0));
    }
}
