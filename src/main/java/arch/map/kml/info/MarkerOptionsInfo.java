/*
 * Collects marker settings through chained setters that return this. A renderer then reads them
 * through the getters.
 */
package arch.map.kml.info;

/**
 * Marker options taken from a KML IconStyle, handed to a map renderer.
 */
public class MarkerOptionsInfo {

    /**
     * The position stays null until latLng is called.
     */
    private LatLngInfo mLatLng;
    /**
     * The default anchor is the bottom centre of the icon: U is 0.5 across and V is 1.0 down from
     * the top, the same defaults KmlStyle uses.
     */
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;
    private float mRotation;
    /**
     * The colour stays 0 unless color is called. KmlStyle.getMarkerOptions calls it only when
     * markerColor was set.
     */
    private int mColor;
    private String mIconUrl;

    public MarkerOptionsInfo latLng(LatLngInfo latLng) {
        mLatLng = latLng;
        return this;
    }

    public MarkerOptionsInfo anchor(float anchorU, float anchorV) {
        mAnchorU = anchorU;
        mAnchorV = anchorV;
        return this;
    }

    public MarkerOptionsInfo rotation(float rotation) {
        mRotation = rotation;
        return this;
    }

    public MarkerOptionsInfo color(int color) {
        mColor = color;
        return this;
    }

    public MarkerOptionsInfo iconUrl(String iconUrl) {
        mIconUrl = iconUrl;
        return this;
    }

    public LatLngInfo getLatLng() {
        return mLatLng;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public float getRotation() {
        return mRotation;
    }

    public int getColor() {
        return mColor;
    }

    public String getIconUrl() {
        return mIconUrl;
    }
}
