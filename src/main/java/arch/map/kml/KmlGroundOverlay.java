package arch.map.kml;

import arch.map.kml.info.GroundOverlayOptionsInfo;
import arch.map.kml.info.LatLngInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A KML GroundOverlay: an image (Icon href) laid over its LatLonBox.
 */
public class KmlGroundOverlay {

    private final String mImageUrl;
    private final List<LatLngInfo> mLatLngBox;
    private final float mRotation;
    private final float mDrawOrder;
    private final boolean mVisible;
    private final HashMap<String, String> mProperties;

    /**
     * southwest and northeast may be null when the overlay has no LatLonBox.
     */
    public KmlGroundOverlay(String imageUrl, LatLngInfo southwest, LatLngInfo northeast,
                            float rotation, float drawOrder, boolean visible,
                            HashMap<String, String> properties) {
        mImageUrl = imageUrl;
        // A box is kept only when both corners are present. Index 0 is the southwest corner and
        // index 1 the northeast, as getGroundOverlayOptions reads them.
        mLatLngBox = southwest != null && northeast != null ? Arrays.asList(southwest, northeast) : null;
        mRotation = rotation;
        mDrawOrder = drawOrder;
        mVisible = visible;
        // A null map becomes an empty one, so property lookups never need a null check.
        mProperties = properties != null ? properties : new HashMap<>();
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * The southwest and northeast corners, or null without a LatLonBox.
     */
    public List<LatLngInfo> getLatLngBox() {
        return mLatLngBox;
    }

    public boolean hasProperty(String key) {
        return mProperties.containsKey(key);
    }

    public String getProperty(String key) {
        return mProperties.get(key);
    }

    /**
     * New options on each call, so a renderer may change them for one drawing.
     */
    public GroundOverlayOptionsInfo getGroundOverlayOptions() {
        GroundOverlayOptionsInfo info = new GroundOverlayOptionsInfo()
                .imgUrl(mImageUrl)
                .bearing(mRotation)
                .zIndex(mDrawOrder)
                .visible(mVisible);
        // Without a box the options get no position.
        if (mLatLngBox != null) {
            info.positionFromBounds(mLatLngBox.get(0), mLatLngBox.get(1));
        }
        return info;
    }
}
