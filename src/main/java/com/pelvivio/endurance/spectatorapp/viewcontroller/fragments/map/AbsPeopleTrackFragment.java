/*
 * Adds one track layer, fed by the subclass's trackDataSource, to the map child fragment after the
 * base class has set up location and the default course layer, and then calls the
 * setParticipantsFilter hook. onDestroy detaches the layer's source before the base teardown.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map;

import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.trello.rxlifecycle.android.FragmentEvent;

import event.module.map.GeolocationMarkerOptions;
import event.module.map.TrackLayer;

import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public abstract class AbsPeopleTrackFragment<MP> extends AbsPeopleMapFragment<MP> {
    protected TrackLayer mTrackerLayer;
    private static final String LAYER_ID_TRACKER = "tracklayer_tracker";

    /*
     * Hook for subclasses, called after the track layers are added.
     * */
    protected void setParticipantsFilter() {
    }


    protected abstract Observable<Map<String, GeolocationMarkerOptions>> trackDataSource();

    protected Observable<Map<String, GeolocationMarkerOptions>> baseTrackDataSource() {
        // A ready-made source for trackDataSource: it emits at once and on each later START,
        // restarts the participant stream each time, cuts each stream at STOP and ends everything
        // at DESTROY.
        return Observable
                .merge(Observable.just(FragmentEvent.START), onLifeEvent(FragmentEvent.START))
                .switchMap(new Func1<FragmentEvent, Observable<Map<String, GeolocationMarkerOptions>>>() {
                    @Override
                    public Observable<Map<String, GeolocationMarkerOptions>> call(FragmentEvent event) {
                        return bindUntilEvent(TrackManager.trackParticipantDataSource(), FragmentEvent.STOP);
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY));
    }

    @Override
    protected void onKmlMapFragmentStarted() {
        // super runs first, so the course layer is added before the tracker layer.
        super.onKmlMapFragmentStarted();

        addTrackLayers();
        setParticipantsFilter();
    }

    protected void addTrackLayers() {
        // This runs on every start of the map fragment, which keeps its layers: add only once.
        if (mKmlMapFragment.getLayer(LAYER_ID_TRACKER) != null) {
            return;
        }
        mTrackerLayer = new TrackLayer(LAYER_ID_TRACKER, trackDataSource());
        mKmlMapFragment.addLayer(mTrackerLayer);
    }

    @Override
    public void onDestroy() {
        // mTrackerLayer is still null if the map fragment never started, hence the check.
        if (mTrackerLayer != null) {
            mTrackerLayer.clearDataSource();
            mTrackerLayer = null;
        }

        super.onDestroy();
    }
}
