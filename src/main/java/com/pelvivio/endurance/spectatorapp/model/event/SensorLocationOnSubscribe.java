/*
 * Emits device locations from the GPS and network providers to a subscriber as an Observable
 * source. On each subscription it resolves the system LocationManager lazily and completes at once
 * if there is none or location use is not allowed. Otherwise it registers one listener with each
 * enabled provider and attaches a Subscription that removes that listener on unsubscribe. The
 * stream never completes on its own after that, and Config sets the minimum time and distance
 * between updates.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.activeLog.ActiveLog;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class SensorLocationOnSubscribe implements Observable.OnSubscribe<Location> {

    private static final String TAG = "SensorLocationOnSubscribe";

    /**
     * Resolved on first subscribe if not injected, then reused by every later subscription of this
     * instance.
     */
    private android.location.LocationManager mLocationManager;
    private Config mConfig;

    public SensorLocationOnSubscribe() {
        this(null);
    }

    public SensorLocationOnSubscribe(Config config) {
        this(null, config);
    }

    /**
     * A null config falls back to 5000 ms and 10 m between updates.
     */
    public SensorLocationOnSubscribe(android.location.LocationManager locationManager, Config config) {
        mLocationManager = locationManager;
        if (config == null) {
            mConfig = Config.defaultConfig();
        } else {
            mConfig = config;
        }
    }

    @Override
    public void call(final Subscriber<? super Location> subscriber) {
        // Get the location manager
        if (mLocationManager == null) {
            mLocationManager = getLocationManager();
        }

        if (mLocationManager == null || !LocationManager.isLocationAllowed()) {
            // Completes without emitting, so subscribers see an empty stream instead of an error.
            subscriber.onCompleted();
            return;
        }

        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                // Drops fixes that arrive after unsubscription but before removeUpdates takes
                // effect.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(location);
                }
            }

            @Override
            public void onStatusChanged(final String s, final int i, final Bundle bundle) {
                ActiveLog.d(getClass(), TAG + " onStatusChanged " + i);
            }

            @Override
            public void onProviderEnabled(final String s) {
                ActiveLog.d(getClass(), TAG + " onProviderEnabled " + s);
            }

            @Override
            public void onProviderDisabled(final String s) {
                ActiveLog.d(getClass(), TAG + " onProviderDisabled " + s);
            }
        };

        // Registered on the subscriber so that unsubscribing downstream removes the location
        // listener.
        subscriber.add(new Subscription() {

            private final AtomicBoolean isUnsubscribed = new AtomicBoolean();

            @Override
            public void unsubscribe() {
                // compareAndSet makes removeUpdates run at most once even if unsubscribe is called
                // repeatedly or concurrently; it is skipped when location use is no longer
                // allowed.
                if (isUnsubscribed.compareAndSet(false, true)
                        && mLocationManager != null
                        && LocationManager.isLocationAllowed()) {
                    mLocationManager.removeUpdates(listener);
                    ActiveLog.d(getClass(), TAG + " remove sensor location updates ");
                }
            }

            @Override
            public boolean isUnsubscribed() {
                return isUnsubscribed.get();
            }
        });

        // Request updates from each enabled provider
        if (mLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
            mLocationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, mConfig.minimumTime,
                    mConfig.minimumDistance, listener);
        // Both providers share one listener, so one removeUpdates stops both. If neither provider
        // is enabled, nothing is emitted and the stream stays open.
        if (mLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER))
            mLocationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, mConfig.minimumTime,
                    mConfig.minimumDistance, listener);
    }

    private android.location.LocationManager getLocationManager() {
        return (android.location.LocationManager) EventApp.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    public static class Config {

        /**
         * Defaults used by defaultConfig: 5000 ms and 10 m.
         */
        private final static int GEO_MIN_TIME = 5000;
        private final static int GEO_MIN_DISTANCE = 10;

        // The minimum time allowed between each callback in milliseconds
        private int minimumTime;
        // The minimum distance allowed between each callback in meters
        private int minimumDistance;

        /**
         * Package-private, so code outside this package builds configs through of or
         * defaultConfig.
         */
        Config(int minimumTime, int minimumDistance) {
            this.minimumTime = minimumTime;
            this.minimumDistance = minimumDistance;
        }

        public static Config defaultConfig() {
            return new Config(GEO_MIN_TIME, GEO_MIN_DISTANCE);
        }

        public static Config of(int minimumTime, int minimumDistance) {
            return new Config(minimumTime, minimumDistance);
        }
    }

}
