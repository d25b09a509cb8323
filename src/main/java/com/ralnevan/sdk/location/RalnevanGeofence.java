package com.ralnevan.sdk.location;

/**
 * A geofence region as the vendor's server describes it: region id, centre and radius in metres.
 */
public class RalnevanGeofence {

    private final String regionId;
    private final double lat;
    private final double lng;
    private final float radius;

    /**
     * All fields are final, so an instance never changes after construction.
     */
    public RalnevanGeofence(String regionId, double lat, double lng, float radius) {
        this.regionId = regionId;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
    }

    public String getRegionId() {
        return regionId;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        // Example: {home 52.5,13.4 r=100.0}.
        return "{" + regionId + " " + lat + "," + lng + " r=" + radius + "}";
    }
}
