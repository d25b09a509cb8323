// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline (Play services maps, not usable here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final MapObjects mMap;
    private List<LatLng> mPoints;
    private float mWidth;
    private int mColor;
    private boolean mVisible;
    private float mZIndex;

    Polyline(MapObjects map, PolylineOptions options) {
        mMap = map;
        mPoints = new ArrayList<>(options.getPoints());
        mWidth = options.getWidth();
        mColor = options.getColor();
        mVisible = options.isVisible();
        mZIndex = options.getZIndex();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public void remove() {
        mMap.remove(this);
    }
}
