package com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parser for objects from KML.
 *
 * @param <T> The type of object to parse.
 */
public interface KmlTagParser<T> {

    /**
     * Returns true when this parser handles the element with the given tag name.
     */
    boolean isParsableTag(String tag);

    /**
     * Parse T type object from xml structure.
     *
     * @param parser XML pull parser already queued to the beginning tag that has previously
     *               returned true from a call to {@link #isParsableTag}.
     * @return The parsed object.
     */
    T parse(XmlPullParser parser) throws Exception;
}
