/*
 * Parses one element whose tag name is set at construction, and hands its text to a conversion
 * that each subclass supplies.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common;

import org.xmlpull.v1.XmlPullParser;

public abstract class SimpleValueParser<T> extends SimpleTagParser<T> {
    private String mTagName;

    public SimpleValueParser(String tagName) {
        mTagName = tagName;
    }

    @Override
    public String getTagName() {
        return mTagName;
    }

    @Override
    public T convert(XmlPullParser parser) throws Exception {
        // A self-closing element such as <name/> yields null without reading any text.
        if (!parser.isEmptyElementTag()) {
            // nextText leaves the parser on this element's end tag.
            String valueStr = parser.nextText();
            return convert(valueStr);
        }
        return null;
    }

    protected abstract T convert(String valueStr);
}
