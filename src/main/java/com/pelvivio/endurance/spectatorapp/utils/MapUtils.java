package com.pelvivio.endurance.spectatorapp.utils;

import android.location.Location;

import androidx.fragment.app.Fragment;

import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.map.GoogleMapReadyOnSubscribe;
import com.pelvivio.endurance.spectatorapp.model.map.kml.BoundsDrawer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import rx.Observable;

/**
 * Google Maps helpers of the app: course bounds checks, camera moves and the map of a fragment.
 */
public class MapUtils {

    /**
     * This is the flavour's own MapUtils, which has the same simple name, so it is written out in
     * full to tell it apart from this class.
     */
    private static final event.module.map.MapUtils sVerifier = new event.module.map.MapUtils();

    /**
     * True when the location lies inside the box around the course bounds, widened on every side
     * by CourseMapManager.COURSE_MAP_BOUNDS_MARGIN degrees. No bounds means no course to be on.
     */
    public static boolean isLocationInBounds(Location location, List<Location> bounds) {
        // An empty list, or one holding only nulls, also gives false below.
        if (location == null || bounds == null) {
            return false;
        }
        // These start beyond any coordinate, so the first point sets every extreme. -MAX_VALUE is
        // used because MIN_VALUE is the smallest positive double.
        double minLat = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE;
        double maxLng = -Double.MAX_VALUE;
        boolean hasPoint = false;
        for (Location point : bounds) {
            if (point == null) {
                continue;
            }
            hasPoint = true;
            minLat = Math.min(minLat, point.getLatitude());
            maxLat = Math.max(maxLat, point.getLatitude());
            minLng = Math.min(minLng, point.getLongitude());
            maxLng = Math.max(maxLng, point.getLongitude());
        }
        if (!hasPoint) {
            return false;
        }
        double margin = CourseMapManager.COURSE_MAP_BOUNDS_MARGIN;
        // Latitudes from 51.0 to 51.2 with a margin of 0.01 admit 50.99 to 51.21. The box is in
        // plain degrees and does not wrap across the 180th meridian.
        return location.getLatitude() >= minLat - margin && location.getLatitude() <= maxLat + margin
                && location.getLongitude() >= minLng - margin && location.getLongitude() <= maxLng + margin;
    }

    /**
     * The position as this map flavour shows it (Google Maps takes positions unchanged).
     */
    public static Location verify(Location location) {
        return sVerifier.verify(location);
    }

    /**
     * Moves the camera to the location, keeping the user's zoom.
     */
    public static void showMapCamera(GoogleMap googleMap, Location location) {
        if (googleMap == null || location == null) {
            return;
        }
        // The zoom is read when the call is made; the animation keeps it and only moves the
        // centre.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()),
                googleMap.getCameraPosition().zoom));
    }

    /**
     * Fits the camera to the locations; without locations the camera stays where it is.
     */
    public static void showMapBounds(GoogleMap googleMap, List<Location> bounds) {
        if (googleMap == null || bounds == null || bounds.isEmpty()) {
            return;
        }
        new BoundsDrawer(googleMap).draw(bounds);
    }

    /**
     * The stored bounds of every configured course.
     */
    public static List<Location> loadCourseMapBounds() {
        return CourseMapManager.loadCourseMapBounds();
    }

    /**
     * Emits the map of a SupportMapFragment once it is ready.
     */
    public static Observable<GoogleMap> getMapFrom(Fragment fragment) {
        // instanceof is false for null, so a null fragment also gives an error stream rather than
        // an exception here.
        if (!(fragment instanceof SupportMapFragment)) {
            return Observable.error(new IllegalArgumentException("Not a map fragment: " + fragment));
        }
        return Observable.create(new GoogleMapReadyOnSubscribe((SupportMapFragment) fragment));
    }
}
