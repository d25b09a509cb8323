/*
 * Groups geometries of any kind into one geometry of type "MultiGeometry". Its object is the list
 * itself.
 */
package arch.map.kml.data;

import java.util.List;

public class MultiGeometry implements Geometry<List<Geometry>> {

    private final List<Geometry> mGeometries;

    public MultiGeometry(List<Geometry> geometries) {
        // Only a null list is refused. The list may be empty, and its elements are not checked.
        if (geometries == null) {
            throw new IllegalArgumentException("Geometries cannot be null");
        }
        mGeometries = geometries;
    }

    @Override
    public String getGeometryType() {
        return "MultiGeometry";
    }

    @Override
    public List<Geometry> getGeometryObject() {
        return mGeometries;
    }
}
