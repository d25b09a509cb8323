package com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common;

import org.xmlpull.v1.XmlPullParser;

public abstract class SimpleTagParser<T> extends BaseKmlTagParser<T> {

    /**
     * Parse SimpleTag data from xml structure
     *
     * @param parser XML pull parser already queued to the beginning tag that has previously
     *               returned true from a call to {@link #isParsableTag}.
     * @return Parsed from xml data model object.
     */
    @Override
    public T parse(XmlPullParser parser) throws Exception {
        int eventType = parser.getEventType();
        // Scans forward until this parser's own end tag; on the first matching start tag the value
        // is converted and returned at once.
        while (eventType != XmlPullParser.END_TAG || !isParsableTag(parser.getName())) {
            if (eventType == XmlPullParser.START_TAG && isParsableTag(parser.getName())) {
                // The parser position after this call depends on convert, which may leave it
                // inside the element.
                return convert(parser);
            }
            eventType = parser.next();
        }
        // Reached only when the matching end tag comes before any matching start tag.
        return null;
    }

    protected abstract T convert(XmlPullParser parser) throws Exception;
}
