/*
 * Wraps a line string's vertices with an optional parallel list of altitudes. The vertex getter
 * returns a new list on each call, so changing the result does not change the stored geometry.
 */
package arch.map.kml;

import arch.map.kml.data.LineString;
import arch.map.kml.info.LatLngInfo;

import java.util.ArrayList;

/**
 * This class extends {@link LineString}.
 * It provides a collection of {@link LatLngInfo} objects.
 */

public class KmlLineString extends LineString {

    /**
     * Null when built with the one-argument constructor; stored and returned as given, without
     * copying.
     */
    private final ArrayList<Double> mAltitudes;

    public KmlLineString(ArrayList<LatLngInfo> lineString) {
        this(lineString, null);
    }

    public KmlLineString(ArrayList<LatLngInfo> lineStringMap, ArrayList<Double> altitudes) {
        super(lineStringMap);
        mAltitudes = altitudes;
    }

    public ArrayList<Double> getAltitudes() {
        return mAltitudes;
    }

    @Override
    public ArrayList<LatLngInfo> getGeometryObject() {
        return new ArrayList<>(super.getGeometryObject());
    }
}
