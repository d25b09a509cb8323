/*
 * Reads one style element, recording its id attribute and parsing a nested line style or icon
 * style with their own parsers, then returns that style with the id set. The line style wins when
 * both are present; with neither, a bare KmlStyle carrying only the id is returned.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser;

import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlIconStyle;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlLineStyle;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlStyle;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.BaseKmlTagParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * StyleParser is a sub Parser.
 * parse <Style></Style> tag, and parse <LineStyle></LineStyle> and <IconStyle></IconStyle> tag.
 */

public class StyleParser extends BaseKmlTagParser<KmlStyle> {

    @Override
    public KmlStyle parse(XmlPullParser parser) throws Exception {
        LineStyleParser lineStyleParser = new LineStyleParser();
        IconStyleParser iconStyleParser = new IconStyleParser();
        int eventType = parser.getEventType();

        KmlLineStyle kmlLineStyle = null;
        KmlIconStyle kmlIconStyle = null;
        // Stays empty if no accepted Style start tag is seen, and becomes null if the tag has no
        // id attribute.
        String styleId = "";

        // The line and icon style parsers stop on their own end tags, and next here steps past
        // them, so their children never reach this loop.
        while (!(eventType == XmlPullParser.END_TAG && isParsableTag(parser.getName()))) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                // This branch reads the style's id attribute.
                if (isParsableTag(tagName)) {
                    //Style id
                    styleId = parser.getAttributeValue("", "id");
                } else if (lineStyleParser.isParsableTag(tagName)) {
                    //LineStyle
                    kmlLineStyle = lineStyleParser.parse(parser);
                } else if (iconStyleParser.isParsableTag(tagName)) {
                    //IconStyle
                    kmlIconStyle = iconStyleParser.parse(parser);
                }
            }
            eventType = parser.next();
        }

        // Setting the id here replaces the empty id each sub-style was built with.
        if (kmlLineStyle != null) {
            kmlLineStyle.setId(styleId);
            return kmlLineStyle;
        } else if (kmlIconStyle != null) {
            kmlIconStyle.setId(styleId);
            return kmlIconStyle;
        } else {
            return new KmlStyle(styleId);
        }
    }
}
