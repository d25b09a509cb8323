/*
 * Keeps a set of map markers in step with a map of marker options keyed by id. storeLayerData only
 * stores the options. addLayerToMap then walks them: it creates a marker through the subclass's
 * addMarker for each new id, updates existing markers in place, and removes those whose options
 * are missing or lack a location. mMarkerFeatures is the shared id-to-marker table that the
 * lookup, visibility, filter and camera methods all read. An optional TrackFilter decides per id
 * whether a marker is shown, both when markers are built and whenever a new filter is set.
 */
package event.module.base.map;

import android.location.Location;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import arch.maps.utils.Renderer;

import com.pelvivio.endurance.spectatorapp.model.map.SimpleLocation;
import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;

import event.module.base.map.common.BaseGeolocationMarker;
import event.module.base.map.common.BaseGeolocationMarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A renderer which handles displaying markers on the map.
 */
public abstract class TrackRenderer<MP, MK, PL, PG, GO, U extends BaseGeolocationMarkerOptions>
        extends Renderer<MP, MK, PL, PG, GO, Map<String, U>> {

    private static final String TAG = "TrackRenderer";
    /**
     * Maps each id to its placed marker. Removed markers stay as keys mapped to null, so every
     * reader here skips null values.
     */
    private final Map<String, BaseGeolocationMarker> mMarkerFeatures;
    /**
     * Null means no filtering, and visibility then comes from each options object.
     */
    private TrackFilter mFilter;
    /**
     * Holds the last requested visibility, which is kept even when no marker could be changed.
     */
    private boolean mLayerVisible;

    public interface TrackFilter {

        boolean isVisible(String id);

    }

    /**
     * Holds the options last passed to storeLayerData; they are read only when addMarkersToMap
     * runs.
     */
    protected Map<String, U> mMarkerOptionsMap;

    public TrackRenderer(MP googleMap, FragmentActivity activity) {
        super(googleMap, activity);
        mMarkerFeatures = new HashMap<>();
    }

    @Override
    public void storeLayerData(Map<String, U> data) {
        mMarkerOptionsMap = data;
    }

    /**
     * Searches linearly, comparing each stored map object with equals. It returns null when the
     * table is empty or no marker matches.
     */
    public String findMarkerId(Object marker) {
        if (mMarkerFeatures.isEmpty()) {
            return null;
        }
        for (String id : mMarkerFeatures.keySet()) {
            BaseGeolocationMarker baseMarker = mMarkerFeatures.get(id);
            if (baseMarker != null && baseMarker.getMarker() != null && baseMarker.getMarker().equals(marker)) {
                return id;
            }
        }
        return null;
    }


    @Override
    public void addLayerToMap() {
        // Enable the option to show the markers
        setLayerVisibility(true);

        // Create the markers on the map with the map object
        addMarkersToMap();

        mLayerVisible = true;
    }

    @Override
    public void removeLayerFromMap() {
        // Remove the markers from the map
        clearMarkers();
    }

    @Override
    public void setLayerVisible(boolean isVisible) {
        mLayerVisible = isVisible;

        // The flag above is stored before this early return, so isLayerVisible reports the request
        // even before the layer is on the map.
        if (mMarkerFeatures == null || mMarkerFeatures.isEmpty() || !isLayerOnMap()) {
            return;
        }
        for (BaseGeolocationMarker marker : mMarkerFeatures.values()) {
            if (marker != null) {
                marker.setVisible(isVisible);
            }
        }
    }

    @Override
    public boolean isLayerVisible() {
        return mLayerVisible;
    }

    /**
     * Loops through the markers and creates them using the map object.
     */
    private void addMarkersToMap() {
        // Having no options at all removes every marker and empties the table.
        if (mMarkerOptionsMap == null || mMarkerOptionsMap.isEmpty()) {
            clearMarkers();
            return;
        }

        // Loop through the markers and create them using the map object
        for (String id : mMarkerOptionsMap.keySet()) {
            final BaseGeolocationMarkerOptions options = mMarkerOptionsMap.get(id);
            if (options == null || options.getLocation() == null) {
                // if we don't have a valid marker, make sure we remove if it was there before
                deleteMarker(id);
                continue;
            }

            // The filter result is written into the options object itself, so it is applied now
            // and also kept in the stored data.
            if (mFilter != null) {
                options.visible(mFilter.isVisible(id));
            }
            // A null entry left by deleteMarker counts as absent, so the marker comes back as a
            // new one once its options become valid again.
            BaseGeolocationMarker marker = mMarkerFeatures.get(id);
            if (marker == null) {
                marker = addMarker((U) options);
                mMarkerFeatures.put(id, marker);
            } else {
                updateMarker(id, (U) options);
            }
        }

        // if any markers were removed, ensure we match them on our side
        for (String id : mMarkerFeatures.keySet()) {
            // deleteMarker only replaces the value of an existing key, which is not a structural
            // change to the HashMap, so this loop over its key set can go on.
            if (!mMarkerOptionsMap.containsKey(id)) {
                deleteMarker(id);
            }
        }
    }

    private void updateMarker(String id, U options) {
        final BaseGeolocationMarker marker = mMarkerFeatures.get(id);
        if (marker == null) {
            return;
        }
        marker.update(options);
    }


    private void clearMarkers() {
        if (mMarkerFeatures == null || mMarkerFeatures.isEmpty()) {
            return;
        }
        for (BaseGeolocationMarker marker : mMarkerFeatures.values()) {
            if (marker != null) {
                marker.remove();
            }
        }
        // Unlike deleteMarker, this drops the keys as well as the markers.
        mMarkerFeatures.clear();
    }

    private void deleteMarker(String id) {
        final BaseGeolocationMarker marker = mMarkerFeatures.get(id);
        if (marker == null) {
            return;
        }
        marker.remove();
        // Keeps the id with a null value instead of removing the key, which lets addMarkersToMap
        // call this while it iterates the key set.
        mMarkerFeatures.put(id, null);
    }


    /**
     * Returns a copy of the entries, which may hold null markers, so callers can iterate while the
     * table changes.
     */
    public List<Map.Entry<String, BaseGeolocationMarker>> getMarkers() {
        if (mMarkerFeatures == null || mMarkerFeatures.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(mMarkerFeatures.entrySet());
    }

    protected Map<String, BaseGeolocationMarker> getMarkerFeatures() {
        return mMarkerFeatures;
    }

    protected abstract BaseGeolocationMarker addMarker(U options);

    protected abstract void moveMapToLocation(Location location);

    /**
     * Applies the new filter to the current markers at once; passing null leaves their visibility
     * as it is.
     */
    public void setFilter(TrackFilter filter) {
        mFilter = filter;
        filterMarkers();
    }

    private void filterMarkers() {
        if (mFilter == null) {
            return;
        }
        for (Map.Entry<String, BaseGeolocationMarker> entry : getMarkers()) {
            final String id = entry.getKey();
            final BaseGeolocationMarker marker = entry.getValue();
            if (marker == null) {
                continue;
            }
            final boolean visible = mFilter.isVisible(id);
            marker.setVisible(visible);
        }
    }

    public void moveMapToMarkerById(String markerId) {
        if (TextUtils.isEmpty(markerId)) {
            return;
        }
        // Unknown ids and deleted markers both give null, which moveMapToMarker ignores.
        final BaseGeolocationMarker searchedMarker = mMarkerFeatures.get(markerId);
        moveMapToMarker(searchedMarker);
    }

    protected void moveMapToMarker(BaseGeolocationMarker searchedMarker) {
        if (searchedMarker == null) {
            return;
        }
        final LocationEntity searchedMarkerLocation = searchedMarker.getLocation();
        if (searchedMarkerLocation == null) {
            return;
        }
        // Markers that never received a location return early above, so the camera only moves to a
        // known position.
        moveMapToLocation(new SimpleLocation(searchedMarkerLocation));
    }

}
