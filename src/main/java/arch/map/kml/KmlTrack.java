package arch.map.kml;

import arch.map.kml.info.LatLngInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A gx:Track: its coords drawn as a line, with the when time stamps (ms) and the track's
 * properties.
 */
public class KmlTrack extends KmlLineString {

    /**
     * Kept by reference, not copied; the getters return the same lists.
     */
    private final ArrayList<Long> mTimestamps;
    private final HashMap<String, String> mProperties;

    public KmlTrack(ArrayList<LatLngInfo> coordinates, ArrayList<Double> altitudes,
                    ArrayList<Long> timestamps, HashMap<String, String> properties) {
        super(coordinates, altitudes);
        mTimestamps = timestamps;
        mProperties = properties;
    }

    public ArrayList<Long> getTimestamps() {
        return mTimestamps;
    }

    public HashMap<String, String> getProperties() {
        return mProperties;
    }
}
