// Stand-in for Google Maps' com.google.android.gms.maps.model.GroundOverlayOptions (Play services maps, not usable here).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    private BitmapDescriptor mImage;
    private LatLngBounds mBounds;
    private float mBearing;
    private boolean mVisible = true;
    private float mZIndex;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        mImage = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        mBounds = bounds;
        return this;
    }

    public GroundOverlayOptions bearing(float bearing) {
        // The bearing is stored as given; the library normalizes values outside [0, 360), so 370
        // reads back as 10 there.
        mBearing = bearing;
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public BitmapDescriptor getImage() {
        return mImage;
    }

    public LatLngBounds getBounds() {
        return mBounds;
    }

    public float getBearing() {
        return mBearing;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public float getZIndex() {
        return mZIndex;
    }
}
