/*
 * Rx OnSubscribe that emits a SupportMapFragment's GoogleMap once it is ready and then completes.
 * Subscription must happen on the main thread, because verifyMainThread throws otherwise.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class GoogleMapReadyOnSubscribe implements Observable.OnSubscribe<GoogleMap> {

    private SupportMapFragment mMapFragment;

    public GoogleMapReadyOnSubscribe(SupportMapFragment mapFragment) {
        mMapFragment = mapFragment;
    }

    @Override
    public void call(final Subscriber<? super GoogleMap> subscriber) {
        MainThreadSubscription.verifyMainThread();

        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                try {
                    subscriber.onNext(googleMap);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // An exception thrown by a downstream onNext or onCompleted is routed to
                    // onError instead of escaping into the Maps callback.
                    subscriber.onError(e);
                }
            }
        });
    }
}
