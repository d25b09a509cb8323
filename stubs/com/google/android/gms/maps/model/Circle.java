// Stand-in for Google Maps' com.google.android.gms.maps.model.Circle (Play services maps, not usable here).
package com.google.android.gms.maps.model;

public final class Circle {

    private final MapObjects mMap;
    private LatLng mCenter;
    private double mRadius;
    private boolean mVisible;

    /**
     * Only the center, radius and visibility are kept from the options; the library's Circle also
     * keeps and returns stroke, fill and z-index.
     */
    Circle(MapObjects map, CircleOptions options) {
        mMap = map;
        mCenter = options.getCenter();
        mRadius = options.getRadius();
        mVisible = options.isVisible();
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
    }

    public double getRadius() {
        return mRadius;
    }

    public void setRadius(double radius) {
        mRadius = radius;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void remove() {
        mMap.remove(this);
    }
}
