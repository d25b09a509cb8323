package arch.map.kml;

import arch.map.kml.data.Point;
import arch.map.kml.info.LatLngInfo;

/**
 * A KML Point, with its altitude when the coordinates give one.
 */
public class KmlPoint extends Point {

    private final Double mAltitude;

    /**
     * No altitude given: getAltitude returns null.
     */
    public KmlPoint(LatLngInfo coordinates) {
        this(coordinates, null);
    }

    /**
     * Boxed Double, so a missing altitude (null) differs from an altitude of 0.
     */
    public KmlPoint(LatLngInfo coordinates, Double altitude) {
        super(coordinates);
        mAltitude = altitude;
    }

    public Double getAltitude() {
        return mAltitude;
    }
}
