/*
 * Keeps map markers in step with a stream of keyed location options. Each emitted map arrives on
 * the Android main thread and is reconciled against mMarkerMap: new keys get markers, existing
 * ones are updated, and keys with missing options, a missing location or no longer present lose
 * their marker. Subclasses supply marker creation and the camera move. An optional Filter sets
 * per-key visibility on incoming options and on markers already drawn. The constructor subscribes,
 * bindDataSource swaps the source, and clear() ends the subscription and drops the map.
 */
package com.pelvivio.endurance.spectatorapp.model.map.common;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.map.SimpleLocation;
import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;

import event.module.base.map.common.BaseGeolocationMarker;
import event.module.base.map.common.BaseGeolocationMarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public abstract class BaseTrackLayer<T, U extends BaseGeolocationMarkerOptions> implements Observer<Map<String, U>> {
    private static final String TAG = BaseTrackLayer.class.getSimpleName();
    /**
     * Keyed by the source's keys. A value can be null after a removal or after a null return from
     * addMarker, and every reader here skips null values.
     */
    protected final Map<String, BaseGeolocationMarker> mMarkerMap;

    protected T mMap;
    private Subscription mSubscription;
    private Filter mFilter;

    public BaseTrackLayer(T googleMap, Observable<Map<String, U>> source) {
        mMap = googleMap;
        mMarkerMap = new HashMap<>();
        // observeOn moves every callback, and so every marker change, onto the main thread.
        mSubscription = source.observeOn(AndroidSchedulers.mainThread())
            .subscribe(this);
    }

    public void bindDataSource(Observable<Map<String, U>> source) {
        // Removes all drawn markers and ends the old subscription first, so two sources never
        // write into the same marker map.
        clearDataSource();
        mSubscription = source.observeOn(AndroidSchedulers.mainThread())
            .subscribe(this);
    }

    @Override
    public void onCompleted() {
        Log.d(TAG, "data source complete");
    }

    @Override
    public void onError(Throwable throwable) {
        // Errors are only logged. Under the Rx contract the stream then ends, so the markers stay
        // as last drawn until another source is bound.
        Log.d(TAG, "data source error", throwable);
    }

    @Override
    public void onNext(Map<String, U> geolocationList) {
        drawMarkers(geolocationList);
    }

    private void drawMarkers(Map<String, U> geolocationList) {
        // A null or empty emission wipes every marker and every entry instead of reconciling key
        // by key.
        if (geolocationList == null || geolocationList.isEmpty()) {
            clearMarkers();
            return;
        }

        for (String key : geolocationList.keySet()) {
            BaseGeolocationMarkerOptions options = geolocationList.get(key);
            if (options == null || options.getLocation() == null) {
                deleteMarker(key);
                continue;
            }

            if (mFilter != null) {
                // Visibility is written into the options before the add or update, so new and
                // updated markers both follow the current filter.
                options.visible(mFilter.isVisible(key));
            }

            BaseGeolocationMarker existedMarker = mMarkerMap.get(key);
            if (existedMarker == null) {
                // The cast restores the source's own option type. A key whose value was set to
                // null by an earlier removal also takes this branch and gets a fresh marker.
                mMarkerMap.put(key, addMarker(mMap, (U) options));
            } else {
                updateMarker(key, (U) options);
            }
        }

        // Keys still held but absent from this emission lose their marker. deleteMarker only
        // replaces values, so this loop does not change the key set it walks.
        for (String key : mMarkerMap.keySet()) {
            if (!geolocationList.containsKey(key)) {
                deleteMarker(key);
            }
        }
    }

    private void deleteMarker(String markerId) {
        BaseGeolocationMarker existedMarker = mMarkerMap.get(markerId);
        if (existedMarker != null) {
            existedMarker.remove();
            // The key stays with a null value instead of being removed. A later emission with
            // valid options for this key creates a new marker.
            mMarkerMap.put(markerId, null);
        }
    }

    private void updateMarker(String markerId, U options) {
        BaseGeolocationMarker existedMarker = mMarkerMap.get(markerId);
        if (existedMarker == null) {
            return;
        }
        existedMarker.update(options);
    }

    private void clearMarkers() {
        if (mMarkerMap != null && !mMarkerMap.isEmpty()) {
            for (BaseGeolocationMarker marker : mMarkerMap.values()) {
                if (marker != null) {
                    marker.remove();
                }
            }
            mMarkerMap.clear();
        }
    }

    public void clearDataSource() {
        clearMarkers();
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    public void clear() {
        clearDataSource();
        mMap = null;
    }

    public void moveMapToMarkerById(String markerId) {
        if (TextUtils.isEmpty(markerId)) {
            return;
        }
        moveMapToMarker(mMarkerMap.get(markerId));
    }

    protected void moveMapToMarker(BaseGeolocationMarker marker) {
        if (marker == null) {
            return;
        }

        LocationEntity location = marker.getLocation();
        if (mMap == null || location == null) {
            return;
        }

        moveMapToLocation(mMap, new SimpleLocation(location));
    }

    /**
     * Compares the given platform object by equals against each wrapper's getMarker() and returns
     * the first matching key, or null when nothing matches.
     */
    public String findMarkerId(Object markerObject) {
        if (markerObject == null || mMarkerMap.isEmpty()) {
            return null;
        }

        for (String id : mMarkerMap.keySet()) {
            BaseGeolocationMarker marker = mMarkerMap.get(id);
            if (marker == null || marker.getMarker() == null) {
                continue;
            }

            if (markerObject.equals(marker.getMarker())) {
                return id;
            }
        }

        return null;
    }

    public List<Map.Entry<String, BaseGeolocationMarker>> getMarkers() {
        if (mMarkerMap == null || mMarkerMap.isEmpty()) {
            return new ArrayList<>();
        } else {
            // A new list over the current entries, with null-valued entries included.
            return new ArrayList<>(mMarkerMap.entrySet());
        }
    }

    public void setFilter(Filter mFilter) {
        this.mFilter = mFilter;
        // Applied at once to markers already drawn. A null filter leaves their visibility as it
        // is, and later emissions then keep whatever visibility the options carry.
        filterMarkers();
    }

    private void filterMarkers() {
        if (mFilter == null) {
            return;
        }

        List<Map.Entry<String, BaseGeolocationMarker>> markerList = getMarkers();
        for (Map.Entry<String, BaseGeolocationMarker> entry : markerList) {
            String id = entry.getKey();
            BaseGeolocationMarker marker = entry.getValue();
            if (marker == null) {
                continue;
            }

            marker.setVisible(mFilter.isVisible(id));
        }
    }

    protected abstract BaseGeolocationMarker addMarker(T googleMap, U options);

    protected abstract void moveMapToLocation(T googleMap, Location location);

    /**
     * Decides for each marker key whether it is shown, both for incoming options and for markers
     * already on the map.
     */
    public interface Filter {
        boolean isVisible(String personId);
    }
}
