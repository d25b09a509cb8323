package com.pelvivio.endurance.spectatorapp.utils;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SphericalUtilsTest {

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void distanceIsTheGreatCircleDistance() {
        // Paris to London on the mean-radius sphere.
        assertEquals(343556.5, SphericalUtils.computeDistanceBetween(at(48.8566, 2.3522), at(51.5074, -0.1278)), 1);
        // One degree along the equator.
        assertEquals(111195.1, SphericalUtils.computeDistanceBetween(at(0, 0), at(0, 1)), 1);
        // Identical points must give zero, within 1e-6.
        assertEquals(0, SphericalUtils.computeDistanceBetween(at(10, 10), at(10, 10)), 1e-6);
    }

    @Test
    public void interpolateFollowsTheGreatCircle() {
        Location start = at(60, 0);
        Location end = at(60, 90);

        // The great circle between two points of one parallel bends toward the pole.
        Location middle = SphericalUtils.interpolate(start, end, 0.5);
        // The midpoint is the normalised sum of the unit vectors (0.5, 0, 0.866) and (0, 0.5,
        // 0.866). Its latitude is atan(1.732 / 0.707), about 67.79°, and its longitude is 45°.
        assertEquals(67.7923, middle.getLatitude(), 1e-4);
        assertEquals(45, middle.getLongitude(), 1e-6);

        // A quarter of the way is a quarter of the distance.
        double total = SphericalUtils.computeDistanceBetween(start, end);
        Location quarter = SphericalUtils.interpolate(start, end, 0.25);
        // The fraction is measured along the arc, not applied to latitude or longitude.
        assertEquals(total / 4, SphericalUtils.computeDistanceBetween(start, quarter), 0.01);

        // A fraction of 1 must return the end point exactly.
        Location atEnd = SphericalUtils.interpolate(start, end, 1);
        assertEquals(60, atEnd.getLatitude(), 1e-9);
        assertEquals(90, atEnd.getLongitude(), 1e-9);
    }
}
