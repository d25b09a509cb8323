/*
 * Holds the colour, width and points of one polyline; each setter returns the same object so calls
 * can be chained, and the getters read the values back.
 */
package arch.map.kml.info;

import java.util.ArrayList;
import java.util.List;

/**
 * Polyline options taken from a KML LineStyle, handed to a map renderer.
 */
public class PolylineOptionsInfo {

    /**
     * Opaque black in ARGB until color is called.
     */
    private int mColor = 0xff000000;
    private float mWidth = 1.0f;
    private List<LatLngInfo> mLatLngList = new ArrayList<>();

    public PolylineOptionsInfo color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptionsInfo width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptionsInfo latLngList(List<LatLngInfo> latLngList) {
        // Copies the given list, so later changes to the caller's list leave these points alone; a
        // null list throws.
        mLatLngList = new ArrayList<>(latLngList);
        return this;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }

    public List<LatLngInfo> getLatLngList() {
        return mLatLngList;
    }
}
