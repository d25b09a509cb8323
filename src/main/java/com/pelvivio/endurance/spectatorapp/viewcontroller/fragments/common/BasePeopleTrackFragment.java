/*
 * Adds a track layer fed by the subclass's marker data, plus the user's own location, on top of
 * the KML map. When the map and data are ready and an activity is attached, onMapDataReady asks
 * for location permission, lets the parent render KML, builds the track layer and then calls
 * onMapInitComplete. The track layer is cleared before the parent's teardown.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.common;

import android.app.Activity;

import com.pelvivio.endurance.spectatorapp.model.event.LocationManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.model.event.PermissionManager;
import com.pelvivio.endurance.spectatorapp.model.map.common.BaseTrackLayer;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.trello.rxlifecycle.android.FragmentEvent;

import event.module.map.GeolocationMarkerOptions;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public abstract class BasePeopleTrackFragment<T> extends BasePeopleMapFragment<T> {

    /**
     * Null until the first ready pass; each later pass replaces it with a new layer.
     */
    protected BaseTrackLayer mTrackLayer;

    @Override
    protected void onMapDataReady(T map) {
        // An activity is needed for the permission request; without one nothing renders here, not
        // even the parent's KML layers.
        if (getActivity() != null && isMapAndDataReady()) {
            showMyLocation(getActivity(), map);
            super.onMapDataReady(map);
            renderTrackLayer(map);
            onMapInitComplete();
        }
    }

    private void showMyLocation(final Activity activity, T map) {
        LocationManager.requestLocationPermission(activity, new PermissionManager.PermissionAllowCallback() {
            @Override
            public void onAllow() {
                // Runs only when permission is granted, and then shows the user's location on this
                // map.
                if (map == null) {
                    return;
                }
                setMyLocationVisible(map, true);
            }
        });
    }

    private void renderTrackLayer(T map) {
        mTrackLayer = createTrackLayer(map, trackDataSource());
    }

    /**
     * Provide data for track layer
     */
    protected abstract Observable<Map<String, GeolocationMarkerOptions>> trackDataSource();

    protected abstract BaseTrackLayer createTrackLayer(T map, Observable<Map<String, GeolocationMarkerOptions>> trackDataSource);

    protected abstract void setMyLocationVisible(T map, boolean isVisible);

    /**
     * Maps each loaded participant list to FragmentEvent.START, discarding the list itself.
     */
    private Observable<FragmentEvent> participantsRefresh() {
        return ParticipantManager.loadParticipants()
                .map(new Func1<List<ParticipantEntity>, FragmentEvent>() {
                    @Override
                    public FragmentEvent call(List<ParticipantEntity> list) {
                        return FragmentEvent.START;
                    }
                });
    }

    /**
     * Callback for notifying completion of initializing the map and maplayers
     */
    protected void onMapInitComplete() {
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so the track layer goes before the KML layers and the
        // presenter.
        if (mTrackLayer != null) {
            mTrackLayer.clear();
            mTrackLayer = null;
        }
        super.onDestroy();
    }


}
