/*
 * Keeps a polygon's outer ring and its holes as the lists given. It returns them joined into one
 * list with the outer ring first.
 */
package arch.map.kml.data;

import arch.map.kml.info.LatLngInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon: one outer boundary and any number of inner boundaries (holes).
 */
public class DataPolygon implements Geometry<List<List<LatLngInfo>>> {

    private final List<LatLngInfo> mOuterBoundaryCoordinates;
    private final List<List<LatLngInfo>> mInnerBoundaryCoordinates;

    public DataPolygon(List<LatLngInfo> outerBoundaryCoordinates,
                       List<List<LatLngInfo>> innerBoundaryCoordinates) {
        // The outer ring is refused when null, so getGeometryObject never puts null at index 0.
        if (outerBoundaryCoordinates == null) {
            throw new IllegalArgumentException("Outer boundary coordinates cannot be null");
        }
        mOuterBoundaryCoordinates = outerBoundaryCoordinates;
        // Null holes become an empty list, so callers can iterate the holes without a null check.
        mInnerBoundaryCoordinates = innerBoundaryCoordinates != null
                ? innerBoundaryCoordinates : new ArrayList<>();
    }

    @Override
    public String getGeometryType() {
        return "Polygon";
    }

    /**
     * The outer boundary first, then each inner boundary.
     */
    @Override
    public List<List<LatLngInfo>> getGeometryObject() {
        // A new list is built on each call. For example, with two holes the result has three
        // rings, and the outer ring is at index 0.
        List<List<LatLngInfo>> coordinates = new ArrayList<>();
        coordinates.add(mOuterBoundaryCoordinates);
        coordinates.addAll(mInnerBoundaryCoordinates);
        return coordinates;
    }

    public List<LatLngInfo> getOuterBoundaryCoordinates() {
        return mOuterBoundaryCoordinates;
    }

    public List<List<LatLngInfo>> getInnerBoundaryCoordinates() {
        return mInnerBoundaryCoordinates;
    }
}
