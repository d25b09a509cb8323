/*
 * Holds one Document or Folder built by KmlParser and hands its maps out by reference. Callers
 * such as KmlAutoRegistry therefore change the very maps the parser filled. The constructor
 * neither copies nor checks its arguments.
 */
package arch.map.kml;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A KML Document or Folder: its properties, styles, style maps, placemarks, ground overlays and
 * nested containers. The placemark and ground overlay maps hold the map object drawn for each
 * (null until drawn).
 */
public class KmlContainer {

    /**
     * Every collection is stored exactly as passed. All of them must be non-null, because the has
     * and get methods call straight into them.
     */
    private final HashMap<String, String> mProperties;
    private final HashMap<String, KmlStyle> mStyles;
    private final HashMap<String, String> mStyleMap;
    /**
     * KmlParser passes LinkedHashMaps here, so iteration follows document order.
     */
    private final HashMap<KmlPlacemark, Object> mPlacemarks;
    private final HashMap<KmlGroundOverlay, Object> mGroundOverlays;
    private final ArrayList<KmlContainer> mContainers;
    private final String mContainerId;

    public KmlContainer(HashMap<String, String> properties, HashMap<String, KmlStyle> styles,
                        HashMap<String, String> styleMap, HashMap<KmlPlacemark, Object> placemarks,
                        HashMap<KmlGroundOverlay, Object> groundOverlays,
                        ArrayList<KmlContainer> containers, String containerId) {
        mProperties = properties;
        mStyles = styles;
        mStyleMap = styleMap;
        mPlacemarks = placemarks;
        mGroundOverlays = groundOverlays;
        mContainers = containers;
        mContainerId = containerId;
    }

    public String getContainerId() {
        return mContainerId;
    }

    public boolean hasProperty(String key) {
        return mProperties.containsKey(key);
    }

    public String getProperty(String key) {
        return mProperties.get(key);
    }

    /**
     * This is the live map, so entries put here become part of the container. KmlAutoRegistry adds
     * its point styles this way.
     */
    public HashMap<String, KmlStyle> getStyles() {
        return mStyles;
    }

    public HashMap<String, String> getStyleMap() {
        return mStyleMap;
    }

    public boolean hasPlacemarks() {
        return !mPlacemarks.isEmpty();
    }

    /**
     * Also live. Callers that add placemarks while walking it should iterate over a copy of the
     * keys.
     */
    public HashMap<KmlPlacemark, Object> getPlacemarksHashMap() {
        return mPlacemarks;
    }

    /**
     * A key-set view: it reflects later additions and cannot add entries itself.
     */
    public Iterable<KmlPlacemark> getPlacemarks() {
        return mPlacemarks.keySet();
    }

    /**
     * Adds the placemark, or sets the map object drawn for it.
     */
    public void setPlacemark(KmlPlacemark placemark, Object mapObject) {
        // A key that is already present keeps its place in a LinkedHashMap and only gets the new
        // value.
        mPlacemarks.put(placemark, mapObject);
    }

    public HashMap<KmlGroundOverlay, Object> getGroundOverlayHashMap() {
        return mGroundOverlays;
    }

    public boolean hasContainers() {
        return !mContainers.isEmpty();
    }

    public Iterable<KmlContainer> getContainers() {
        return mContainers;
    }

    @Override
    public String toString() {
        // Child containers print recursively through their own toString, while placemarks are
        // shown only as a count.
        return "KmlContainer{id=" + mContainerId + ", properties=" + mProperties
                + ", placemarks=" + mPlacemarks.size() + ", containers=" + mContainers + "}";
    }
}
