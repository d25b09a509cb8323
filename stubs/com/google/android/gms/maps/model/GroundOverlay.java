// Stand-in for Google Maps' com.google.android.gms.maps.model.GroundOverlay (Play services maps, not usable here).
// Like the library, adding one without an image or a position fails.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private final MapObjects mMap;
    private final BitmapDescriptor mImage;
    private final LatLngBounds mBounds;
    private final float mBearing;
    private boolean mVisible;

    GroundOverlay(MapObjects map, GroundOverlayOptions options) {
        if (options.getImage() == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        if (options.getBounds() == null) {
            throw new IllegalArgumentException("Options doesn't specify a position");
        }
        mMap = map;
        mImage = options.getImage();
        mBounds = options.getBounds();
        mBearing = options.getBearing();
        mVisible = options.isVisible();
    }

    public LatLngBounds getBounds() {
        return mBounds;
    }

    public float getBearing() {
        return mBearing;
    }

    /** Stand-in only: the image given in the options. */
    public BitmapDescriptor getImage() {
        return mImage;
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
