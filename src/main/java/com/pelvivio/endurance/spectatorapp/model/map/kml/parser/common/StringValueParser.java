/*
 * Returns an element's text unchanged; a self-closing element gives null through the base class.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common;

public class StringValueParser extends SimpleValueParser<String> {

    public StringValueParser(String tagName) {
        super(tagName);
    }

    @Override
    protected String convert(String valueStr) {
        return valueStr;
    }
}
