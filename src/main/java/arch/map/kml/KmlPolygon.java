/*
 * Gives KML polygons the DataPolygon storage: an outer ring that may not be null, and optional
 * holes.
 */
package arch.map.kml;

import arch.map.kml.data.DataPolygon;
import arch.map.kml.info.LatLngInfo;

import java.util.List;

/**
 * A KML Polygon: outerBoundaryIs and any innerBoundaryIs rings.
 */
public class KmlPolygon extends DataPolygon {

    public KmlPolygon(List<LatLngInfo> outerBoundaryCoordinates,
                      List<List<LatLngInfo>> innerBoundaryCoordinates) {
        // A null hole list becomes empty.
        super(outerBoundaryCoordinates, innerBoundaryCoordinates);
    }
}
