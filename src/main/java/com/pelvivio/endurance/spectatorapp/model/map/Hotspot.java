/*
 * Pairs a map marker of caller-chosen type T with its KML style id and HotspotDetails, so the
 * map-specific marker and the parsed content travel together; all three fields can be replaced.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

public class Hotspot<T> {

    private String styleId;
    private T marker;
    private HotspotDetails details;

    public Hotspot(String styleId, T marker, HotspotDetails details) {
        this.styleId = styleId;
        this.marker = marker;
        this.details = details;
    }

    public T getMarker() {
        return marker;
    }

    public void setMarker(T marker) {
        this.marker = marker;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public HotspotDetails getDetails() {
        return details;
    }

    public void setDetails(HotspotDetails details) {
        this.details = details;
    }
}
