package com.pelvivio.endurance.spectatorapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    /** Metres per degree of latitude on the mean-radius sphere. */
    private static final double METRES_PER_DEGREE = 111195.08;

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void extrasKeepEveryNamedValue() {
        Location point = at(1, 2);
        // A missing extra yields the given default.
        assertEquals("none", LocationUtils.getStringExtra(point, "style", "none"));

        // As a KML point and then the course bounds tag it.
        LocationUtils.putExtra(point, "style", "#split_1");
        LocationUtils.putExtra(point, "courseName", "Marathon");

        assertEquals("#split_1", LocationUtils.getStringExtra(point, "style", ""));
        assertEquals("Marathon", LocationUtils.getStringExtra(point, "courseName", ""));
        // Setting other keys leaves name unset, so its default comes back.
        assertEquals("", LocationUtils.getStringExtra(point, "name", ""));
    }

    @Test
    public void approachingMeansWithinTheTargetsRadius() {
        // A hotspot carries its radius as its accuracy.
        Location hotspot = at(45, 7);
        hotspot.setAccuracy(50);

        // Metres divided by metres per degree give degrees of latitude. A point 40 m north is
        // inside the 50 m radius, and one 60 m north is outside it.
        assertTrue(LocationUtils.isApproaching(at(45 + 40 / METRES_PER_DEGREE, 7), hotspot));
        assertFalse(LocationUtils.isApproaching(at(45 + 60 / METRES_PER_DEGREE, 7), hotspot));

        // The wider leave radius still holds the 60 m point.
        Location outer = new Location(hotspot);
        outer.setAccuracy(100);
        assertTrue(LocationUtils.isApproaching(at(45 + 60 / METRES_PER_DEGREE, 7), outer));
    }
}
