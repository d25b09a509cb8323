/*
 * Reads an element's text as a Boolean.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common;

public class BooleanValueParser extends SimpleValueParser<Boolean> {

    public BooleanValueParser(String tagName) {
        super(tagName);
    }

    @Override
    protected Boolean convert(String valueStr) {
        // Only "true", in any letter case, gives true; any other text, null included, gives false.
        return Boolean.valueOf(valueStr);
    }
}
