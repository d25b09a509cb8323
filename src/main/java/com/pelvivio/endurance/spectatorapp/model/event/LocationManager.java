/*
 * Chooses where location comes from. Without fine or coarse permission every stream is empty.
 * Otherwise, when the mock preference is on and the build is not a release, fixes come from
 * MockLocationOnSubscribe's broadcasts; in all other cases they come from
 * SensorLocationOnSubscribe. getTrackableLocation differs from getLocation only in giving the
 * sensor source a Config with minimum time 1000 and minimum distance 0. getLastKnownLocation
 * returns a one-off cached fix instead of a stream.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import androidx.core.content.PermissionChecker;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.f2prateek.rx.preferences.Preference;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.TimeInterval;

public class LocationManager {


    private static final String KEY_MOCK_LOCATION_ENABLED = "key_mock_location_enabled";

    private static final int TRACKABLE_GEO_MIN_TIME = 1000;
    private static final int TRACKABLE_GEO_MIN_DISTANCE = 0;

    private static final double mockLatitude = 30.657568130542640;
    private static final double mockLongitude = 104.078698378027900;
    private static final float mockAccuracy = 10;

    /**
     * Prefers the GPS provider's cached fix and falls back to the network provider. Returns null
     * with no service, no permission, or when neither provider has a fix.
     */
    public static Location getLastKnownLocation() {
        android.location.LocationManager locationManager = (android.location.LocationManager) EventApp.getApplication().getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null && isLocationAllowed()) {
            Location location = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            return location;
        }
        return null;

    }

    static boolean isLocationAllowed() {
        // Either permission alone counts as allowed.
        return PermissionChecker.checkSelfPermission(EventApp.getApplication(), ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED||PermissionChecker.checkSelfPermission(EventApp.getApplication(), ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
    }


    public static void requestLocationPermission(Activity activity, PermissionManager.PermissionCallback permissionCallback) {
        PermissionManager.requestPermission(activity, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, permissionCallback);
    }


    public static Observable<Location> getLocation() {

        // An empty Observable completes at once, so subscribers get neither a value nor an error.
        if (!isLocationAllowed())
            return Observable.empty();

        return isMockLocationEnabled() && !ServerConfigureManager.isReleaseVersion() ? getMockLocation() : getSensorLocation();
    }

    private static Observable<Location> getMockTimeLocation() {

        if (!isLocationAllowed())
            return Observable.empty();

        // Emits a synthetic fix every 5 seconds that drifts from the fixed coordinates. Tick n
        // subtracts n × 0.0001 from both latitude and longitude, so tick 3 is offset by 0.0003;
        // accuracy stays 10.
        return Observable.interval(5, TimeUnit.SECONDS)
                .timeInterval()
                .flatMap(new Func1<TimeInterval<Long>, Observable<Location>>() {
                    @Override
                    public Observable<Location> call(TimeInterval<Long> timeInterval) {
                        Long value = timeInterval.getValue();
                        double deviate = (double) value * 0.0001;

                        Location location = new Location("mock");
                        location.setLatitude(mockLatitude - deviate);
                        location.setLongitude(mockLongitude - deviate);
                        location.setAccuracy(mockAccuracy);
                        return Observable.just(location);
                    }
                });
    }

    public static Observable<Location> getTrackableLocation() {

        if (!isLocationAllowed())
            return Observable.empty();

        return isMockLocationEnabled() && !ServerConfigureManager.isReleaseVersion() ? getMockLocation() : getTrackableSensorLocation();
    }

    private static Preference<Boolean> getMockLocationEnabledPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getBoolean(KEY_MOCK_LOCATION_ENABLED, false);
    }

    public static void setMockLocationEnabled(boolean enabled) {
        getMockLocationEnabledPref().set(enabled);
    }

    /**
     * The preference defaults to false, so mock locations stay off until
     * setMockLocationEnabled(true) is called.
     */
    public static boolean isMockLocationEnabled() {
        Boolean enabled = getMockLocationEnabledPref().get();
        return enabled == null ? false : enabled;
    }

    /**
     * Uses SensorLocationOnSubscribe's default configuration; getTrackableSensorLocation passes an
     * explicit one.
     */
    public static Observable<Location> getSensorLocation() {
        return Observable.create(new SensorLocationOnSubscribe());
    }

    public static Observable<Location> getTrackableSensorLocation() {
        return Observable.create(new SensorLocationOnSubscribe(SensorLocationOnSubscribe.Config.of(TRACKABLE_GEO_MIN_TIME, TRACKABLE_GEO_MIN_DISTANCE)));
    }

    public static Observable<Location> getMockLocation() {
        return Observable.create(new MockLocationOnSubscribe());
    }

}
