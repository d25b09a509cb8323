/*
 * Wraps a list of coordinates as a geometry of type "LineString". The list is stored as given.
 */
package arch.map.kml.data;

import arch.map.kml.info.LatLngInfo;

import java.util.List;

public class LineString implements Geometry<List<LatLngInfo>> {

    private final List<LatLngInfo> mCoordinates;

    public LineString(List<LatLngInfo> coordinates) {
        // Null is refused, but an empty list is accepted.
        if (coordinates == null) {
            throw new IllegalArgumentException("Coordinates cannot be null");
        }
        mCoordinates = coordinates;
    }

    @Override
    public String getGeometryType() {
        return "LineString";
    }

    @Override
    public List<LatLngInfo> getGeometryObject() {
        return mCoordinates;
    }

    @Override
    public String toString() {
        // Uses getGeometryType, so a subclass that overrides it prints its own name.
        return getGeometryType() + "{coordinates=" + mCoordinates + "}";
    }
}
