// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (Play services maps, not usable here):
// keeps the state the options and later calls give it; remove() takes it off the map's records.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MapObjects mMap;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private String mTitle;
    private String mSnippet;
    private boolean mVisible;
    private float mZIndex;
    private final float mAnchorU;
    private final float mAnchorV;
    private final float mRotation;
    private boolean mInfoWindowShown;

    Marker(MapObjects map, MarkerOptions options) {
        mMap = map;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mVisible = options.isVisible();
        mZIndex = options.getZIndex();
        mAnchorU = options.getAnchorU();
        mAnchorV = options.getAnchorV();
        mRotation = options.getRotation();
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    /** Stand-in only: the icon last given. */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public float getRotation() {
        return mRotation;
    }

    /** Stand-in only: the anchor from the options. */
    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    /**
     * Other markers keep their flag, unlike the library, where only one info window shows at a
     * time.
     */
    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mMap.remove(this);
    }
}
