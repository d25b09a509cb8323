/*
 * Streams filtered device locations to its receivers. resume subscribes to LocationManager's
 * trackable stream and logs each fix to the debug bus through RxBus. Fixes without enough accuracy
 * are dropped, and the rest pass through MapUtils.verify and the LocationFilter before notifyData.
 * destroy cancels the subscription.
 */
package com.pelvivio.endurance.spectatorapp.features.provider;

import android.location.Location;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.features.RxBinder;
import com.pelvivio.endurance.spectatorapp.features.ikalman.LocationFilter;
import com.pelvivio.endurance.spectatorapp.model.event.LocationManager;
import com.pelvivio.endurance.spectatorapp.utils.MapUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.DebugActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LocationTrackingProvider extends RxBinder.Provider<Location> {
    private static final String TAG = LocationTrackingProvider.class.getSimpleName();

    /**
     * Android reports accuracy in meters, so a fix with accuracy 100 passes and one with 100.5 is
     * dropped.
     */
    public static final float VALID_ACCURACY = 100f;

    /**
     * There is one filter per provider, so its state carries across successive fixes.
     */
    private LocationFilter mLocationFilter = new LocationFilter();

    public void resume() {
        super.resume();
        trackingGpsLocation();
    }

    public void destroy() {
        // Skips unsubscribe when the subscription has already ended; nulling the field makes a
        // second destroy a no-op.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mSubscription = null;
    }

    private Subscription mSubscription;

    // gps tracking pipeline
    private void trackingGpsLocation() {
        // Each fix is logged before filtering, so rejected fixes still appear in the debug log
        // with a note; for example, a fix with accuracy 150 is logged with "accuracy larger than
        // 100.0" and goes no further.
        mSubscription = LocationManager.getTrackableLocation()
                .doOnNext(location ->
                        RxBus.send(new DebugActivity.LogEvent("log_gps",
                                new DebugActivity.LogItem(TAG, location,
                                        isEnoughAccuracy(location) ? null : "accuracy larger than " + VALID_ACCURACY))))
                .filter(location -> isEnoughAccuracy(location))
                .subscribe(mLocationObserver);
    }

    /**
     * Actual GPS listener to receive event and data.
     * Verifies and filters each location,
     * and sends new location to all subscribers
     */
    private Observer<Location> mLocationObserver = new Observer<Location>() {
        @Override
        public void onCompleted() {
        }

        // Under RxJava rules an error ends the upstream subscription, and it is ignored here, so
        // no further fixes arrive until resume subscribes again.
        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(Location location) {
            // Verification runs before the filter, so the filter only sees what MapUtils.verify
            // returns.
            Location temp = MapUtils.verify(location);

            Location verifiedLocation = mLocationFilter.filter(temp);
            notifyData(verifiedLocation);
        }
    };

    private Observer<Location> mMockLocationObserver = new Observer<Location>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(Location location) {
            notifyData(location);
        }
    };


    // ================================== Debug tools(Fake GPS) ================================

    private int mockStep;

    private static final double mockLatitude = 34.20618094503413;
    private static final double mockLongitude = 108.84936069006383;
    private static final double mockAccuracy = .00001;

    private static final boolean OFFICE_DEBUG = false;

    private void mockTrackingGpsLocation() {
        mockStep = 90;
        mSubscription = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .timeInterval()
                .flatMap(timeInterval -> {
                    Log.d(TAG, "Mock GPS location.");

                    Location location = new Location("MockGps");
                    location.setLatitude(mockLatitude - mockAccuracy * mockStep);
                    location.setLongitude(mockLongitude - mockAccuracy * mockStep);
                    mockStep--;
                    return Observable.just(location);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mMockLocationObserver);
    }

    // ================================== Helpers ================================



    private boolean isEnoughAccuracy(Location l) {
        // Null fixes count as not accurate enough, so they are filtered out and logged with the
        // accuracy note.
        if (l == null)
            return false;
        return l.getAccuracy() <= VALID_ACCURACY;
    }

}
