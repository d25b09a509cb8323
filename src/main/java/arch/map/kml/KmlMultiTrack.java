package arch.map.kml;

import arch.map.kml.data.Geometry;

import java.util.ArrayList;

public class KmlMultiTrack extends KmlMultiGeometry {
    /**
     * Creates a new KmlMultiTrack object with input arrayList of Tracks
     *
     * @param tracks gx:Tracks object
     */
    public KmlMultiTrack(ArrayList<KmlTrack> tracks) {
        super(createGeometries(tracks));
    }

    /**
     * The null check comes first, so a null list fails with a clear message before any geometry is
     * built. Each track is added as a geometry in its original order.
     */
    private static ArrayList<Geometry> createGeometries(ArrayList<KmlTrack> tracks) {
        ArrayList<Geometry> geometries = new ArrayList<>();
        if (tracks == null) {
            throw new IllegalArgumentException("Tracks cannot be null");
        }
        for (KmlTrack track : tracks) {
            geometries.add(track);
        }

        return geometries;
    }
}
