package arch.map.kml.data;

import java.util.HashMap;

/**
 * A map feature: a geometry (may be null), an id and string properties. Features are keys of
 * the renderers' maps, so two features are equal only when they are the same object.
 */
public class Feature {

    /**
     * Feature does not override equals or hashCode, so identity decides equality as the class
     * comment says.
     */
    private final Geometry mGeometry;
    private final String mId;
    private final HashMap<String, String> mProperties;

    public Feature(Geometry geometry, String id, HashMap<String, String> properties) {
        mGeometry = geometry;
        mId = id;
        // A null map becomes empty, so hasProperty and getProperty work without properties.
        mProperties = properties != null ? properties : new HashMap<>();
    }

    public String getId() {
        return mId;
    }

    public boolean hasGeometry() {
        return mGeometry != null;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }

    public boolean hasProperty(String key) {
        return mProperties.containsKey(key);
    }

    public String getProperty(String key) {
        return mProperties.get(key);
    }

    /**
     * The live key set of the stored map.
     */
    public Iterable<String> getPropertyKeys() {
        return mProperties.keySet();
    }

    /**
     * True when the filter is null or the feature meets it. The filter key "geometry" reads the
     * geometry type, "styleUrl" reads the id, any other key reads the property of that name.
     */
    public boolean apply(Filter filter) {
        // A null filter lets every feature through.
        return filter == null || filter.apply(this);
    }

    /**
     * Package-private for Filter. Null comes back without a geometry or value, and Filter never
     * matches null.
     */
    String getFilterValue(String key) {
        if ("geometry".equals(key)) {
            return mGeometry != null ? mGeometry.getGeometryType() : null;
        }
        if ("styleUrl".equals(key)) {
            return mId;
        }
        return getProperty(key);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + mId + ", geometry=" + mGeometry
                + ", properties=" + mProperties + "}";
    }
}
