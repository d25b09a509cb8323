/*
 * Wraps one coordinate pair as a geometry of type "Point".
 */
package arch.map.kml.data;

import arch.map.kml.info.LatLngInfo;

public class Point implements Geometry<LatLngInfo> {

    private final LatLngInfo mCoordinates;

    public Point(LatLngInfo coordinates) {
        // Null is refused, so getGeometryObject never returns null.
        if (coordinates == null) {
            throw new IllegalArgumentException("Coordinates cannot be null");
        }
        mCoordinates = coordinates;
    }

    @Override
    public String getGeometryType() {
        return "Point";
    }

    @Override
    public LatLngInfo getGeometryObject() {
        return mCoordinates;
    }

    @Override
    public String toString() {
        // Prints, for example, "Point{coordinates=(1.0,2.0)}", using the text form of LatLngInfo.
        return getGeometryType() + "{coordinates=" + mCoordinates + "}";
    }
}
