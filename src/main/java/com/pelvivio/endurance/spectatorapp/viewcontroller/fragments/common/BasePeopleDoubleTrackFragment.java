/*
 * Adds participant and friend track layers to the people map once both map and event data are
 * ready. Each layer gets a marker stream that subscribes to its TrackManager source when built and
 * again at each later START. Each of those subscriptions ends at STOP, and the whole stream ends
 * at DESTROY. onDestroy clears both layers before the superclass teardown. Subclasses decide how
 * each layer is built through createTrackLayer.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.common;

import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.model.map.common.BaseTrackLayer;
import com.trello.rxlifecycle.android.FragmentEvent;

import event.module.map.GeolocationMarkerOptions;

import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

// Renders two track layers on the map: participants and friends
public abstract class BasePeopleDoubleTrackFragment<T> extends BasePeopleMapFragment<T> {

    protected BaseTrackLayer<T, ?> mParticipantTrackLayer;

    protected BaseTrackLayer<T, ?> mFriendTrackLayer;

    public BasePeopleDoubleTrackFragment() {
        // Required empty public constructor
    }

    @Override
    protected void onMapDataReady(T eventInfo) {
        // Both the superclass handling and the layer creation run only when isMapAndDataReady is
        // true; otherwise this callback does nothing.
        if (isMapAndDataReady()) {

            super.onMapDataReady(eventInfo);

            renderTrackLayer(eventInfo);
        }
    }

    private void renderTrackLayer(T eventInfo) {
        // Both layers are built from the same event info, participants first.
        mParticipantTrackLayer = createTrackLayer(eventInfo, trackParticipantDataSource());

        mFriendTrackLayer = createTrackLayer(eventInfo, trackFriendDataSource());
    }

    protected Observable<Map<String, GeolocationMarkerOptions>> trackParticipantDataSource() {
        // Trace: just(START) fires at once and subscribes to the source; that inner stream ends at
        // STOP; after a restart, onLifeEvent(START) emits and switchMap subscribes afresh,
        // dropping any earlier inner stream, so no updates flow while stopped.
        return Observable.merge(Observable.just(FragmentEvent.START), onLifeEvent(FragmentEvent.START))
                .switchMap(new Func1<FragmentEvent, Observable<Map<String, GeolocationMarkerOptions>>>() {
                    @Override
                    public Observable<Map<String, GeolocationMarkerOptions>> call(FragmentEvent fragmentEvent) {
                        return bindUntilEvent(TrackManager.trackParticipantDataSource(), FragmentEvent.STOP);
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY));
    }

    protected Observable<Map<String, GeolocationMarkerOptions>> trackFriendDataSource() {
        // Same start/stop pattern as the participant stream, fed by friend locations.
        return Observable.merge(Observable.just(FragmentEvent.START), onLifeEvent(FragmentEvent.START))
                .switchMap(new Func1<FragmentEvent, Observable<Map<String, GeolocationMarkerOptions>>>() {
                    @Override
                    public Observable<Map<String, GeolocationMarkerOptions>> call(FragmentEvent fragmentEvent) {
                        return bindUntilEvent(TrackManager.trackFriendLocations(), FragmentEvent.STOP);
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY));

    }

    protected abstract BaseTrackLayer<T, ?> createTrackLayer(T eventInfo, Observable<Map<String, GeolocationMarkerOptions>> markerOptionsObservable);

    @Override
    public void onDestroy() {
        // The null checks cover a destroy that comes before the data was ready, when no layer was
        // created.
        if (null != mParticipantTrackLayer) {
            mParticipantTrackLayer.clear();
            mParticipantTrackLayer = null;
        }
        if (null != mFriendTrackLayer) {
            mFriendTrackLayer.clear();
            mFriendTrackLayer = null;
        }
        super.onDestroy();
    }
}
