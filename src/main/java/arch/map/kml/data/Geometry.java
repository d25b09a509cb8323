package arch.map.kml.data;

/**
 * A KML geometry: its type name ("Point", "LineString", "Polygon", "MultiGeometry") and the
 * coordinates it holds.
 */
public interface Geometry<T> {

    /**
     * Point, LineString, Polygon or MultiGeometry.
     */
    String getGeometryType();

    /**
     * Its type is given by T: LatLngInfo for Point, a list for LineString, a list of rings for
     * Polygon.
     */
    T getGeometryObject();
}
