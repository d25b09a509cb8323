/*
 * Turns a millisecond duration into a clock-style string, either minutes:seconds or
 * hours:minutes:seconds, with each field zero-padded to two digits.
 */
package arch.tracking.core;

import java.text.DecimalFormat;

public class StopWatchFormat {

    /**
     * The pattern pads single digits with a leading zero, so 5 prints as 05.
     */
    private static DecimalFormat STOP_WATCH_DECIMAL_FORMAT = new DecimalFormat("00");
    private static final int ONE_HOUR = 60 * 60;
    private static final int ONE_MINUTES = 60;
    private static final int ONE_SECONDS = 1000;


    /**
     * Return a String, to show a duration in user's reading format
     */
    public static String getHumanStopWatchTimer(long elapseMilliseconds) {
        // Integer division drops leftover milliseconds, so 3,725,400 ms becomes 3725 seconds.
        int totalSeconds = (int) elapseMilliseconds / ONE_SECONDS; // From ms -> second

        StringBuilder builder = new StringBuilder();

        int hours = totalSeconds / ONE_HOUR;
        // For 3725 seconds this gives 1 hour, the remaining 125 seconds give 2 minutes, and 3725
        // mod 60 gives 5 seconds.
        int minutes = (totalSeconds % ONE_HOUR) / ONE_MINUTES;
        int seconds = totalSeconds % ONE_MINUTES;

        // Durations under an hour leave out the hours field, so 125 seconds shows as 02:05.
        if (hours > 0) {
            // append hours
            builder.append(STOP_WATCH_DECIMAL_FORMAT.format(hours)).append(":");
            builder.append(STOP_WATCH_DECIMAL_FORMAT.format(minutes)).append(":");
            builder.append(STOP_WATCH_DECIMAL_FORMAT.format(seconds));
        } else {
            // not appending hours
            builder.append(STOP_WATCH_DECIMAL_FORMAT.format(minutes)).append(":");
            builder.append(STOP_WATCH_DECIMAL_FORMAT.format(seconds));
        }

        return builder.toString();
    }
}
