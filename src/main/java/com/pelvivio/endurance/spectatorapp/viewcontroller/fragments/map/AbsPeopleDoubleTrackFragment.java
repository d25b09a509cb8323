/*
 * Adds two track layers to the map child fragment: one fed by participant positions and one by
 * friend locations, both from TrackManager. Each source restarts its TrackManager stream when the
 * fragment starts, cuts that stream off at STOP and ends the whole chain at DESTROY. onDestroy
 * then detaches both layers from their sources.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map;

import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.trello.rxlifecycle.android.FragmentEvent;

import event.module.map.GeolocationMarkerOptions;
import event.module.map.TrackLayer;

import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public abstract class AbsPeopleDoubleTrackFragment<MP> extends AbsPeopleMapFragment<MP> {
    /**
     * addTrackLayers checks only the participant id to decide whether both layers already exist.
     */
    private static final String LAYER_ID_PARTICIPANT = "tracklayer-participant";
    private static final String LAYER_ID_FRIEND = "tracklayer-friend";
    private TrackLayer mParticipantTrackLayer;
    private TrackLayer mFriendTrackLayer;

    protected void addTrackLayers() {
        // This runs on every start of the map fragment, which keeps its layers: add only once.
        if (mKmlMapFragment.getLayer(LAYER_ID_PARTICIPANT) != null) {
            return;
        }
        mParticipantTrackLayer = new TrackLayer(LAYER_ID_PARTICIPANT, trackParticipantDataSource());
        mKmlMapFragment.addLayer(mParticipantTrackLayer);

        mFriendTrackLayer = new TrackLayer(LAYER_ID_FRIEND, trackFriendDataSource());
        mKmlMapFragment.addLayer(mFriendTrackLayer);
    }

    private Observable<Map<String, GeolocationMarkerOptions>> trackParticipantDataSource() {
        // Emits once at once and again on each later START. switchMap drops the previous
        // TrackManager subscription when a new one begins, and each subscription also ends at
        // STOP.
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

    private Observable<Map<String, GeolocationMarkerOptions>> trackFriendDataSource() {
        // Unlike the participant source, the first START seen after subscribing is skipped, and
        // flatMap keeps any earlier inner stream running until its own STOP cut-off.
        return Observable
                .merge(Observable.just(FragmentEvent.START), onLifeEvent(FragmentEvent.START).skip(1))
                .flatMap(new Func1<FragmentEvent, Observable<Map<String, GeolocationMarkerOptions>>>() {
                    @Override
                    public Observable<Map<String, GeolocationMarkerOptions>> call(FragmentEvent event) {
                        return bindUntilEvent(TrackManager.trackFriendLocations(), FragmentEvent.STOP);
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY));
    }

    protected TrackLayer getParticipantTrackLayer() {
        return mParticipantTrackLayer;
    }

    @Override
    public void onDestroy() {
        // Both sources are cleared before super.onDestroy, and the fields are nulled, so
        // getParticipantTrackLayer returns null afterwards.
        if (mParticipantTrackLayer != null) {
            mParticipantTrackLayer.clearDataSource();
            mParticipantTrackLayer = null;
        }
        if (mFriendTrackLayer != null) {
            mFriendTrackLayer.clearDataSource();
            mFriendTrackLayer = null;
        }

        super.onDestroy();
    }
}
