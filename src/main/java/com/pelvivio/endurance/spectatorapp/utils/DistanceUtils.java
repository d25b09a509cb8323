/*
 * Formats a distance given in meters as a short label in imperial or metric units. The unit
 * switches at one mile or one kilometer.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import java.util.Locale;

public class DistanceUtils {
    private static final double METERS_PER_MILE = 1609.344;
    private static final double METERS_PER_KILOMETER = 1000;
    private static final double METERS_PER_FT = 0.3048;
    private static final String LABEL_MILES = "%.1f mi";
    private static final String LABEL_KILOMETER = "%.1f km";
    private static final String LABEL_METERS = "%d m";
    private static final String LABEL_FT = "%d ft";

    static double miles(double meters) {
        return meters / METERS_PER_MILE;
    }

    static double kilometers(double meters) {
        return meters / METERS_PER_KILOMETER;
    }

    static double fts(double meters) {
        return meters / METERS_PER_FT;
    }

    /**
     * Imperial: below 1609.344 m the value is shown in whole feet, truncated, so 500 m gives "1640
     * ft". From one mile up it is shown in miles with one decimal, so 2000 m gives "1.2 mi".
     * Metric: below 1000 m the whole meters are truncated, so 999.9 gives "999 m"; 1500 m gives
     * "1.5 km". Negative input takes the feet or meters branch. Locale.US keeps the decimal
     * separator a dot whatever the device locale is.
     */
    public static String getDistanceLabel(double meters, boolean isUnitMiles) {
        if (isUnitMiles) {
            if (meters >= METERS_PER_MILE) {
                double miles = miles(meters);
                return String.format(Locale.US, LABEL_MILES, miles);
            } else {
                double feet = fts(meters);
                return String.format(Locale.US, LABEL_FT, (int) feet);
            }
        } else {
            if (meters < METERS_PER_KILOMETER) {
                return String.format(Locale.US, LABEL_METERS, (int) meters);
            } else {
                double km = kilometers(meters);
                return String.format(Locale.US, LABEL_KILOMETER, km);
            }
        }
    }
}
