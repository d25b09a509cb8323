/*
 * Walks the events inside an icon style element and hands each scale, icon and hotspot child to
 * its own sub-parser, filling one KmlIconStyle. The shared parser is advanced in place, so on
 * return it sits on the icon style's end tag.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser;

import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlHotSpot;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlIconStyle;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.BaseKmlTagParser;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.FloatValueParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * IconStyleParser is a sub Parser.
 * parse <IconStyle></IconStyle> tag.
 */

public class IconStyleParser extends BaseKmlTagParser<KmlIconStyle> {

    @Override
    public KmlIconStyle parse(XmlPullParser parser) throws Exception {
        KmlIconStyle kmlIconStyle = new KmlIconStyle();
        FloatValueParser scaleParser = new FloatValueParser("scale");
        IconParser iconParse = new IconParser();
        HotSpotParser hotSpotParse = new HotSpotParser();
        int eventType = parser.getEventType();
        // Stops only at an end tag this parser accepts; the sub-parsers work on the same parser
        // object, so any events they consume are never seen by this loop.
        while (!(eventType == XmlPullParser.END_TAG && isParsableTag(parser.getName()))) {
            if (eventType == XmlPullParser.START_TAG) {
                String tageName = parser.getName();
                if (scaleParser.isParsableTag(tageName)) {
                    Float scale = scaleParser.parse(parser);
                    // A null scale leaves the default of 1.0 from the no-argument constructor in
                    // place.
                    if (scale != null) {
                        kmlIconStyle.setScale(scale);
                    }
                } else if (iconParse.isParsableTag(tageName)) {
                    String icon = iconParse.parse(parser);
                    // Icon and hotspot are stored exactly as returned, and a repeated child
                    // overwrites the earlier one.
                    kmlIconStyle.setIcon(icon);
                } else if (hotSpotParse.isParsableTag(tageName)) {
                    KmlHotSpot kmlHotSpot = hotSpotParse.parse(parser);
                    kmlIconStyle.setHotSpot(kmlHotSpot);
                }
            }
            eventType = parser.next();
        }
        return kmlIconStyle;
    }

}
