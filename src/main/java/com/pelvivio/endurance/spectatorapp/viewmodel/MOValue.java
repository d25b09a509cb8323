package com.pelvivio.endurance.spectatorapp.viewmodel;

/**
 * A named, preformatted value for the participant details, such as a stage and its finish time or
 * a division and its place.
 */
public class MOValue {

    private final String name;
    private final String value;

    private MOValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Both strings are kept as given, already formatted for display. Null is not checked.
     */
    public static MOValue create(String name, String value) {
        return new MOValue(name, value);
    }
}
