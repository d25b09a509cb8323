/*
 * Collects polygon styling and rings through chained setters. Points are appended to the outer
 * ring, while the list of holes is replaced as a whole.
 */
package arch.map.kml.info;

import java.util.ArrayList;
import java.util.List;

/**
 * Polygon options taken from KML LineStyle and PolyStyle, handed to a map renderer.
 */
public class PolygonOptionsInfo {

    /**
     * The defaults are an opaque white fill, an opaque black stroke and width 1, the same defaults
     * KmlStyle uses.
     */
    private int mFillColor = 0xffffffff;
    private int mStrokeColor = 0xff000000;
    private float mStrokeWidth = 1.0f;
    private final List<LatLngInfo> mOuterCoordinates = new ArrayList<>();
    private List<List<LatLngInfo>> mInnerCoordinates = new ArrayList<>();

    public PolygonOptionsInfo fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public PolygonOptionsInfo strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public PolygonOptionsInfo strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    /**
     * Points are appended, so two calls form one ring. For example, 3 points and then 2 points
     * give an outer ring of 5.
     */
    public PolygonOptionsInfo addOuterCoordinates(Iterable<LatLngInfo> coordinates) {
        for (LatLngInfo latLng : coordinates) {
            mOuterCoordinates.add(latLng);
        }
        return this;
    }

    /**
     * Keeps the given list itself and drops any earlier holes. A null list becomes an empty one,
     * so getInnerCoordinates never returns null.
     */
    public void setInnerCoordinate(List<List<LatLngInfo>> innerCoordinates) {
        mInnerCoordinates = innerCoordinates != null ? innerCoordinates : new ArrayList<>();
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    /**
     * Returns the internal list, so changes made by the caller show up in these options.
     */
    public List<LatLngInfo> getOuterCoordinates() {
        return mOuterCoordinates;
    }

    public List<List<LatLngInfo>> getInnerCoordinates() {
        return mInnerCoordinates;
    }
}
