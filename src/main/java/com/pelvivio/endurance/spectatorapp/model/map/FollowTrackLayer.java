/*
 * Track layer that centres the map on the marker after each marker update, but only when the layer
 * holds exactly one marker. With zero or several markers, or a null entry, the camera is left
 * where it is.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

import com.google.android.gms.maps.GoogleMap;

import event.module.base.map.common.BaseGeolocationMarker;
import event.module.map.GeolocationMarkerOptions;

import java.util.Map;

import rx.Observable;

public class FollowTrackLayer extends TrackLayer {

    public FollowTrackLayer(GoogleMap googleMap, Observable<Map<String, GeolocationMarkerOptions>> observable) {
        super(googleMap, observable);
    }

    @Override
    public void onNext(Map<String, GeolocationMarkerOptions> markerOptionsMap) {
        super.onNext(markerOptionsMap);
        // Runs after super.onNext so that mMarkerMap already reflects this update.
        checkFollowable();
    }

    private boolean checkFollowable() {
        if (mMarkerMap.size() != 1) {
            return false;
        }

        for (BaseGeolocationMarker marker : mMarkerMap.values()) {
            if (marker == null) {
                return false;
            }
            moveMapToMarker(marker);
        }

        return true;
    }
}
