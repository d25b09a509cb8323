/*
 * Drives GpsTrackingManager against Robolectric's location shadow, with the test class as its
 * GpsTrackingListener, recording each fix it is handed and each signal level. Fixes are injected
 * with simulateLocation and delivered by idling the main looper. One test checks that noisy fixes
 * come back pulled toward a straight path and that the signal level rises. The other checks that,
 * without location permission, tracking reports level 0 and never registers a listener.
 */
package arch.tracking.core.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import arch.tracking.core.GpsTrackingListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackingManagerTest implements GpsTrackingListener {
    /**
     * Approximate metres per degree of latitude, used to turn metre offsets into degrees and back.
     * For example, 8 m is about 7.2e-5 degrees.
     */
    private static final double METERS_PER_DEGREE_LAT = 111195;

    private final List<Location> mFixes = new ArrayList<>();
    private final List<Integer> mStatuses = new ArrayList<>();
    private Application mApp;
    private ShadowLocationManager mLocationManager;

    @Override
    public void onGpsLocationUpdate(Location location) {
        // Stores a copy, so the recorded values stay as they were at the callback even if the
        // passed object is later changed.
        mFixes.add(new Location(location));
    }

    @Override
    public void onGpsSignalUpdates(int signalLevel) {
        mStatuses.add(signalLevel);
    }

    @Override
    public void onGpsTrackingDisabled() {
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mLocationManager = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
        mLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void fixesReachTheListenerKalmanSmoothedWithTheirSignalStatus() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsTrackingManager manager = new GpsTrackingManager(mApp, this);
        manager.startTracking();
        // Level 1 arrives at start, before any fix.
        assertEquals(List.of(1), mStatuses);

        // Running east at 3 m/s, each fix 8 m off to the north or south.
        long now = System.currentTimeMillis();
        double[] noise = new double[20];
        for (int i = 0; i < 20; i++) {
            noise[i] = (i % 2 == 0 ? 8 : -8);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(47.0 + noise[i] / METERS_PER_DEGREE_LAT);
            // Each second adds 3 m east. A degree of longitude at 47° is 111195·cos 47°, about
            // 75835 m, so each step is about 4e-5 degrees.
            location.setLongitude(8.0 + 3.0 * i / (METERS_PER_DEGREE_LAT * Math.cos(Math.toRadians(47))));
            location.setAccuracy(8);
            location.setSpeed(3);
            location.setTime(now + i * 1000L);
            mLocationManager.simulateLocation(location);
            // Delivers this fix to the listener before the next one is simulated.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(20, mFixes.size());
        // The first fix only starts the filter; later ones are pulled toward the straight path.
        assertEquals(noise[0], (mFixes.get(0).getLatitude() - 47.0) * METERS_PER_DEGREE_LAT, 1e-6);
        double offPath = 0;
        // Only the last ten fixes are averaged, after the filter has had ten fixes to settle. The
        // raw fixes are each 8 m off the path.
        for (int i = 10; i < 20; i++) {
            offPath += Math.abs(mFixes.get(i).getLatitude() - 47.0) * METERS_PER_DEGREE_LAT;
        }
        assertTrue("mean distance off the path " + offPath / 10, offPath / 10 < 4);
        assertEquals(4, (int) mStatuses.get(mStatuses.size() - 1));

        manager.stopTracking();
        // stopTracking unregisters the location listener from the manager.
        assertTrue(mLocationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPermissionGpsIsReportedOffAndNotRequested() {
        // No permission is granted here, unlike the first test.
        new GpsTrackingManager(mApp, this).startTracking();

        assertEquals(List.of(0), mStatuses);
        assertTrue(mLocationManager.getLocationUpdateListeners().isEmpty());
    }
}
