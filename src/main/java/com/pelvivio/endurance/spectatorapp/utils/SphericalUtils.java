package com.pelvivio.endurance.spectatorapp.utils;

import android.location.Location;

/**
 * Great-circle maths on a sphere of the earth's mean radius, for locations given in degrees.
 */
public class SphericalUtils {

    /**
     * Mean earth radius in metres.
     */
    public static final double EARTH_RADIUS = 6371009;

    /**
     * Shortest distance over the earth's surface, in metres (haversine formula).
     */
    public static double computeDistanceBetween(Location from, Location to) {
        // The angle in radians times the radius; an angle of 0.001 rad gives about 6371 m.
        return computeAngleBetween(from, to) * EARTH_RADIUS;
    }

    /**
     * The point at the given fraction of the way along the great circle from {@code from} to
     * {@code to}: 0 gives {@code from}, 1 gives {@code to}.
     */
    public static Location interpolate(Location from, Location to, double fraction) {
        double fromLat = Math.toRadians(from.getLatitude());
        double fromLng = Math.toRadians(from.getLongitude());
        double toLat = Math.toRadians(to.getLatitude());
        double toLng = Math.toRadians(to.getLongitude());
        double angle = computeAngleBetween(from, to);
        double sinAngle = Math.sin(angle);

        Location result = new Location(from.getProvider());
        // The weights a and b below divide by sinAngle, so it must stay clear of zero before they
        // are used.
        if (sinAngle < 1E-6) {
            // The points (nearly) coincide: a straight blend is exact enough.
            result.setLatitude(from.getLatitude() + fraction * (to.getLatitude() - from.getLatitude()));
            result.setLongitude(from.getLongitude() + fraction * (to.getLongitude() - from.getLongitude()));
            return result;
        }

        // Spherical blend weights: fraction 0 gives a = 1 and b = 0, and fraction 0.5 gives a = b
        // = sin(angle / 2) / sin(angle).
        double a = Math.sin((1 - fraction) * angle) / sinAngle;
        double b = Math.sin(fraction * angle) / sinAngle;
        double x = a * Math.cos(fromLat) * Math.cos(fromLng) + b * Math.cos(toLat) * Math.cos(toLng);
        double y = a * Math.cos(fromLat) * Math.sin(fromLng) + b * Math.cos(toLat) * Math.sin(toLng);
        double z = a * Math.sin(fromLat) + b * Math.sin(toLat);

        // atan2 keeps the latitude within -90..90 and the longitude within -180..180 degrees.
        result.setLatitude(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))));
        result.setLongitude(Math.toDegrees(Math.atan2(y, x)));
        return result;
    }

    /**
     * Central angle between the two points, in radians.
     */
    private static double computeAngleBetween(Location from, Location to) {
        double fromLat = Math.toRadians(from.getLatitude());
        double toLat = Math.toRadians(to.getLatitude());
        double dLat = toLat - fromLat;
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(fromLat) * Math.cos(toLat) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Rounding can push sqrt(h) just past 1 for far-apart points, and asin of anything above 1
        // is NaN.
        return 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
