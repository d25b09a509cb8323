/*
 * Reads a line style element's color and width children into a KmlLineStyle, advancing the shared
 * parser up to the line style's end tag. Color text goes through ColorParser, and the width is
 * stored after passing through DensityUtils.dip2px.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser;

import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlLineStyle;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.BaseKmlTagParser;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.IntegerValueParser;
import com.pelvivio.endurance.spectatorapp.utils.DensityUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * LineStyle kml Parser
 */
public class LineStyleParser extends BaseKmlTagParser<KmlLineStyle> {

    @Override
    public KmlLineStyle parse(XmlPullParser parser) throws Exception {
        KmlLineStyle kmlLineStyle = new KmlLineStyle();
        ColorParser colorParser = new ColorParser();
        IntegerValueParser widthParser = new IntegerValueParser("width");

        int eventType = parser.getEventType();
        while (!(eventType == XmlPullParser.END_TAG && isParsableTag(parser.getName()))) {
            if (eventType == XmlPullParser.START_TAG) {
                if (colorParser.isParsableTag(parser.getName())) {
                    Integer color = colorParser.parse(parser);
                    // ColorParser returns null for unparseable colors, so in that case the style
                    // keeps whatever color its constructor gave it.
                    if (color != null) {
                        kmlLineStyle.setColor(color);
                    }
                } else if (widthParser.isParsableTag(parser.getName())) {
                    // A width of 2 is stored as dip2px(2), not as 2, and a null width is skipped.
                    Integer width = widthParser.parse(parser);
                    if (width != null) {
                        kmlLineStyle.setWidth(DensityUtils.dip2px(width));
                    }
                }
            }
            eventType = parser.next();
        }

        return kmlLineStyle;
    }
}
