/*
 * Builds a KmlHotSpot from the x, y, xunits and yunits attributes of the tag the parser is on,
 * without advancing the parser.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser;

import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlHotSpot;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.BaseKmlTagParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * HotSpotParser is a sub Parser.
 * Parse <hotSpot x="" y="" xunits="" yunits=""></hotSpot> Tag's value.
 */

public class HotSpotParser extends BaseKmlTagParser<KmlHotSpot> {

    private static final String TAG = HotSpotParser.class.getSimpleName();

    @Override
    public KmlHotSpot parse(XmlPullParser parser) throws Exception {
        KmlHotSpot hotSpot = new KmlHotSpot();
        // If the parser is not on a matching start tag, the fresh hotspot is returned with nothing
        // set.
        if (parser.getEventType() == XmlPullParser.START_TAG && isParsableTag(parser.getName())) {
            try {
                // All four attributes are read before any setter runs, so a missing or non-numeric
                // x or y (Float.valueOf throws on null or bad text) leaves the hotspot wholly
                // unset rather than half filled.
                float x = Float.valueOf(parser.getAttributeValue("", X));
                float y = Float.valueOf(parser.getAttributeValue("", Y));
                String xUnit = parser.getAttributeValue("", XUNITS);
                String yUnit = parser.getAttributeValue("", YUNITS);
                hotSpot.setX(x);
                hotSpot.setY(y);
                hotSpot.setxUnits(xUnit);
                hotSpot.setyUnits(yUnit);
            } catch (Exception e) {
                // Failures are only logged, so callers still get a non-null hotspot.
                Log.d(TAG, "parse hotSpot error", e);
            }
        }
        return hotSpot;
    }

    private static final String X = "x";
    private static final String Y = "y";
    private static final String XUNITS = "xunits";
    private static final String YUNITS = "yunits";
}
