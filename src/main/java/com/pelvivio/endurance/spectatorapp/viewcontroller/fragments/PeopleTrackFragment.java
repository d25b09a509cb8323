/*
 * Implements the map hooks of the people-tracking base fragment with a Google map, leaving
 * subclasses to supply the rest. The map is got from the given fragment through MapUtils and moved
 * to the loaded course bounds, and course and track drawing use people-specific KML and track
 * layers.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelvivio.endurance.spectatorapp.model.map.TrackLayer;
import com.pelvivio.endurance.spectatorapp.model.map.common.BaseTrackLayer;
import com.pelvivio.endurance.spectatorapp.model.map.kml.PeopleKmlLayer;
import com.pelvivio.endurance.spectatorapp.model.map.kml.common.RxKmlLayer;
import com.pelvivio.endurance.spectatorapp.utils.MapUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.common.BasePeopleTrackFragment;
import com.google.android.gms.maps.GoogleMap;

import event.module.map.GeolocationMarkerOptions;

import java.io.InputStream;
import java.util.Map;

import rx.Observable;

public abstract class PeopleTrackFragment extends BasePeopleTrackFragment<GoogleMap> {
    @Override
    protected void setMyLocationVisible(@NonNull GoogleMap googleMap, boolean visible) {
        // Turns the map's own my-location display on or off.
        googleMap.setMyLocationEnabled(visible);
    }

    @Override
    protected Observable<GoogleMap> createMap(@NonNull Fragment fragment) {
        // Returns an Observable of the map, so the base fragment gets the map when MapUtils has it
        // ready.
        return MapUtils.getMapFrom(fragment);
    }

    @Override
    protected void moveToBounds(@NonNull GoogleMap googleMap) {
        // The camera is fitted to the course bounds that MapUtils loads, not to any markers.
        MapUtils.showMapBounds(googleMap, MapUtils.loadCourseMapBounds());
    }

    @Override
    protected RxKmlLayer createKmlLayer(InputStream in, GoogleMap glMap) {
        // The KML from the stream is drawn on the given map as a PeopleKmlLayer.
        return new PeopleKmlLayer(in, glMap);
    }

    @Override
    protected BaseTrackLayer createTrackLayer(GoogleMap map, Observable<Map<String, GeolocationMarkerOptions>> trackDataSource) {
        // The track layer takes the marker stream, so marker updates flow from trackDataSource
        // into the map.
        return new TrackLayer(map, trackDataSource);
    }
}
