package arch.map.kml;

import arch.map.kml.data.Geometry;
import arch.map.kml.data.MultiGeometry;

import java.util.ArrayList;

/**
 * Type for KML MultiGeometry elements; the stored geometry list stays as given and callers only
 * receive copies of it.
 */
public class KmlMultiGeometry extends MultiGeometry {
    //A KMLMultiGeometry is an array of geometry objects

    /**
     * Creates a new KmlMulitGeometry object with input array of geometries
     *
     * @param geometries geometry objects
     */
    public KmlMultiGeometry(ArrayList<Geometry> geometries) {
        super(geometries);
    }

    @Override
    public ArrayList<Geometry> getGeometryObject() {
        // Each call copies the list, so toString and loops over the result never change the stored
        // geometries.
        return new ArrayList<>(super.getGeometryObject());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getGeometryType())
                .append("{")
                .append("\n geometries=").append(getGeometryObject())
                .append("\n}\n");

        return sb.toString();
    }
}
