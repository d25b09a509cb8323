/*
 * An immutable latitude/longitude pair with value equality, so equal coordinates match as keys in
 * hash sets and maps.
 */
package arch.map.kml.info;

/**
 * A latitude/longitude pair of the KML model, free of any map library.
 */
public class LatLngInfo {

    private final double mLatitude;
    private final double mLongitude;

    public LatLngInfo(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLngInfo)) {
            return false;
        }
        LatLngInfo other = (LatLngInfo) o;
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0. This keeps
        // equals consistent with Double.hashCode.
        return Double.compare(mLatitude, other.mLatitude) == 0
                && Double.compare(mLongitude, other.mLongitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(mLatitude) * 31 + Double.hashCode(mLongitude);
    }

    @Override
    public String toString() {
        // Prints as "(lat,lng)"; for example, latitude 1.5 and longitude -2.0 give "(1.5,-2.0)".
        return "(" + mLatitude + "," + mLongitude + ")";
    }
}
