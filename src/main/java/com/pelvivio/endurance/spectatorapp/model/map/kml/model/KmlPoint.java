/*
 * Placemark for one location whose name and style setters also copy those values into the
 * location's extras under the keys name and style through LocationUtils, so the Location object
 * carries them on its own.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.model;

import android.location.Location;

import com.pelvivio.endurance.spectatorapp.utils.LocationUtils;

/**
 * Simple Location Point DataModel
 */

public class KmlPoint extends KmlPlacemark {

    public static final String TYPE = KmlPoint.class.getSimpleName();

    private final Location coordinate;

    /**
     * The base constructor fills name and style with empty strings without calling the overridden
     * setters, so extras are written only once setName or setStyleUrl is called.
     */
    public KmlPoint(Location coordinate) {
        this.coordinate = coordinate;
        setType(TYPE);
    }

    public Location getCoordinate() {
        return coordinate;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        putExtra("name", name);
    }

    @Override
    public void setStyleUrl(String styleUrl) {
        super.setStyleUrl(styleUrl);
        putExtra("style", styleUrl);
    }

    private void putExtra(String key, String value) {
        LocationUtils.putExtra(coordinate, key, value);
    }

    @Override
    public String toString() {
        return "KmlPoint{" +
                "id=" + id +
                "\', styleUrl=\'" + styleUrl + '\'' +
                ", name=\'" + name + '\'' +
                ", description=\'" + description + '\'' +
                ", coordinate=" + coordinate +
                '}';
    }

}
