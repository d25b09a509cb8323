/*
 * Turns mock-location broadcasts into an Rx stream of Location. Each subscription registers an
 * application-level receiver for GPS_MOCK_LOCATION_BROADCAST, forwards the Location found in the
 * "GPS" extra, then starts a service in another package by explicit component. Unsubscribing
 * unregisters that receiver.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.activeLog.ActiveLog;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class MockLocationOnSubscribe implements Observable.OnSubscribe<Location> {
    private static final String TAG = MockLocationOnSubscribe.class.getSimpleName();
    private static final String GPS_MOCK_LOCATION_BROADCAST = "com.pelvivio.action.GPS_MOCK_LOCATION_BROADCAST";

    @Override
    public void call(final Subscriber<? super Location> subscriber) {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A null intent is ignored, while a missing "GPS" extra is forwarded as a null
                // Location.
                if (intent == null) {
                    return;
                }
                try {
                    Location location = intent.getParcelableExtra("GPS");
                    // An exception while reading or delivering the extra ends the stream through
                    // onError instead of escaping the receiver.
                    subscriber.onNext(location);
                } catch (Exception e) {
                    subscriber.onError(e);
                }

            }
        };

        // The cleanup is attached before registration, and the AtomicBoolean limits unregistration
        // to one call, since unregistering an already removed receiver throws.
        subscriber.add(new Subscription() {
            private final AtomicBoolean isUnsubscribed = new AtomicBoolean();

            @Override
            public void unsubscribe() {
                if (isUnsubscribed.compareAndSet(false, true)) {
                    EventApp.getApplication().unregisterReceiver(receiver);
                    ActiveLog.d(getClass(), TAG + " remove mock location updates ");
                }
            }

            @Override
            public boolean isUnsubscribed() {
                return isUnsubscribed.get();
            }
        });
        EventApp.getApplication().registerReceiver(receiver, new IntentFilter(GPS_MOCK_LOCATION_BROADCAST));

        try {
            // A failure to start the service is reported through onError rather than thrown out of
            // subscribe.
            startMockGpsService();
        } catch (Exception e) {
            subscriber.onError(e);
        }

    }


    private void startMockGpsService() {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.pelvivio.android.tools", "com.pelvivio.android.tools.service.GpsService");
        intent.setComponent(componentName);
        EventApp.getApplication().startService(intent);
        ActiveLog.d(getClass(), TAG + " start mock location service ");
    }
}
