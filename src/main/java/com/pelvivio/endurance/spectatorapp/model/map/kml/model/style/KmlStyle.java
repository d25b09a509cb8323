package com.pelvivio.endurance.spectatorapp.model.map.kml.model.style;

/**
 * Kml Style DataModel: a style is found by its id (a placemark's styleUrl without the '#').
 */
public class KmlStyle {

    protected String id;

    public KmlStyle(String id) {
        // The id is stored without the '#'. A styleUrl of "#route" therefore matches an id of
        // "route".
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "KmlStyle{id='" + id + "'}";
    }
}
