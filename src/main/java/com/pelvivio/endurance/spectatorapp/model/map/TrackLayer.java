/*
 * Google Maps version of the track layer. For a key that has no marker yet, it adds a map marker
 * and a circle from the option object's marker and circle settings. It wraps both, with the
 * location, in one GeolocationMarker and sets a remote icon only when the options carry one.
 * Camera moves are handed to MapUtils.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

import android.location.Location;

import com.pelvivio.endurance.spectatorapp.model.map.common.BaseTrackLayer;
import com.pelvivio.endurance.spectatorapp.utils.MapUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import event.module.base.map.common.BaseGeolocationMarker;
import event.module.map.GeolocationMarkerOptions;

import java.util.Map;

import rx.Observable;

public class TrackLayer extends BaseTrackLayer<GoogleMap, GeolocationMarkerOptions> {
    public TrackLayer(GoogleMap googleMap, Observable<Map<String, GeolocationMarkerOptions>> source) {
        super(googleMap, source);
    }

    @Override
    protected BaseGeolocationMarker addMarker(GoogleMap googleMap, GeolocationMarkerOptions options) {
        // After the base class has cleared its map reference, this returns null and the caller
        // stores that null under the key, so nothing is drawn for it.
        if (googleMap == null) {
            return null;
        }
        Marker marker = googleMap.addMarker(options.getMarkerOptions());
        Circle circle = googleMap.addCircle(options.getCircleOptions());
        GeolocationMarker geoMarker = new GeolocationMarker(marker, circle, options.getLocation());
        if (options.hasRemoteIcon()) {
            geoMarker.setRemoteIcon(options.getRemoteIcon());
        }
        return geoMarker;
    }

    @Override
    protected void moveMapToLocation(GoogleMap googleMap, Location location) {
        MapUtils.showMapCamera(googleMap, location);
    }
}
