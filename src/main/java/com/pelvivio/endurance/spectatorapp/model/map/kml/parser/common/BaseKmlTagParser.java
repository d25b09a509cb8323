/*
 * Takes the tag name from the runtime class's simple name with every "Parser" removed, and matches
 * tags against it ignoring case.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common;

public abstract class BaseKmlTagParser<T> implements KmlTagParser<T> {
    private static final String PARSER = "Parser";

    public String getTagName() {
        String tagName = getClass().getSimpleName();
        return tagName.replace(PARSER, "");
    }

    @Override
    public boolean isParsableTag(String tagName) {
        return getTagName().equalsIgnoreCase(tagName);
    }
}
