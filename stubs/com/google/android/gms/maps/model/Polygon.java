// Stand-in for Google Maps' com.google.android.gms.maps.model.Polygon (Play services maps, not usable here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final MapObjects mMap;
    private final List<LatLng> mPoints;
    private final List<List<LatLng>> mHoles;
    private int mStrokeColor;
    private int mFillColor;
    private float mStrokeWidth;
    private boolean mVisible;
    private float mZIndex;

    Polygon(MapObjects map, PolygonOptions options) {
        mMap = map;
        mPoints = new ArrayList<>(options.getPoints());
        mHoles = new ArrayList<>(options.getHoles());
        mStrokeColor = options.getStrokeColor();
        mFillColor = options.getFillColor();
        mStrokeWidth = options.getStrokeWidth();
        mVisible = options.isVisible();
        mZIndex = options.getZIndex();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public List<List<LatLng>> getHoles() {
        return new ArrayList<>(mHoles);
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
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
