/*
 * Gets the icon's value by handing the parser to a StringValueParser for the href element, so the
 * result is whatever that parser reads from it.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser;

import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.SimpleTagParser;
import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.StringValueParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * IconParser is a sub Parser.
 * Parse <icon></icon> Tag's value.
 */
public class IconParser extends SimpleTagParser<String> {

    @Override
    public String convert(XmlPullParser parser) throws Exception {
        return new StringValueParser("href").parse(parser);
    }

}
