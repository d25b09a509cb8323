/*
 * Collects ground overlay settings through chained setters that each return this, for a renderer
 * to read back through the getters.
 */
package arch.map.kml.info;

/**
 * Ground overlay options from a KML GroundOverlay: the image, the LatLonBox corners, rotation,
 * draw order and visibility.
 */
public class GroundOverlayOptionsInfo {

    private String mImgUrl;
    private LatLngInfo mSouthwest;
    private LatLngInfo mNortheast;
    private float mBearing;
    private float mZIndex;
    /**
     * An overlay is visible unless visible(false) is called. Bearing and z-index default to 0, and
     * the image and both corners default to null.
     */
    private boolean mVisible = true;

    public GroundOverlayOptionsInfo imgUrl(String imgUrl) {
        mImgUrl = imgUrl;
        return this;
    }

    /**
     * The southwest corner comes first and the northeast corner second. Both are stored as passed,
     * without being swapped or checked.
     */
    public GroundOverlayOptionsInfo positionFromBounds(LatLngInfo southwest, LatLngInfo northeast) {
        mSouthwest = southwest;
        mNortheast = northeast;
        return this;
    }

    public GroundOverlayOptionsInfo bearing(float bearing) {
        mBearing = bearing;
        return this;
    }

    public GroundOverlayOptionsInfo zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public GroundOverlayOptionsInfo visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public LatLngInfo getSouthwest() {
        return mSouthwest;
    }

    public LatLngInfo getNortheast() {
        return mNortheast;
    }

    public float getBearing() {
        return mBearing;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
