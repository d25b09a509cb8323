/*
 * Holds a placemark's path as an ordered list of locations and tags itself with its own type name,
 * so callers can tell it apart from other placemarks through getType.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.model;

import android.location.Location;

import java.util.List;

/**
 * Simple Location String DataModel
 */

public class KmlLineString extends KmlPlacemark {

    public static final String TYPE = KmlLineString.class.getSimpleName();

    /**
     * Stores the list reference it is given, with the points in the order passed in.
     */
    private final List<Location> coordinates;

    public KmlLineString(List<Location> coordinates) {
        this.coordinates = coordinates;
        // Runs after the placemark constructor has set the base type, so this value replaces it.
        setType(TYPE);
    }

    public List<Location> getCoordinates() {
        return coordinates;
    }

    @Override
    public String toString() {
        return "KmlPoint{" +
                "id=" + id +
                "\', styleUrl=\'" + styleUrl + '\'' +
                ", name=\'" + name + '\'' +
                ", description=\'" + description + '\'' +
                ", coordinates=" + coordinates +
                '}';
    }
}
