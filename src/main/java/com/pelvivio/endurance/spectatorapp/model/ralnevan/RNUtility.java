package com.pelvivio.endurance.spectatorapp.model.ralnevan;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers for the notifications (messages) the event sends.
 */
public class RNUtility {

    /**
     * The forms a message time comes in: ISO-8601 with or without a zone, or with a space.
     */
    private static final String[] TIME_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    /**
     * Uses the device locale, so month names follow the user's language; the parsing patterns use
     * Locale.US instead.
     */
    private static final String DISPLAY_PATTERN = "MMM d, yyyy h:mm a";

    /**
     * A message time for display in the device's zone, for example "2019-03-05T14:30:00Z" as
     * "Mar 5, 2019 2:30 PM" in UTC. Milliseconds since 1970 are taken too; a time in none of the
     * known forms is given back as it is.
     */
    public static String formatDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date = parse(time.trim());
        if (date == null) {
            return time;
        }
        return new SimpleDateFormat(DISPLAY_PATTERN, Locale.getDefault()).format(date);
    }

    private static Date parse(String time) {
        // A plain digit string is taken as epoch milliseconds. A number beyond long's range throws
        // NumberFormatException, which is not caught here.
        if (TextUtils.isDigitsOnly(time)) {
            return new Date(Long.parseLong(time));
        }
        // Order matters. A non-lenient parse still accepts a match of only the start of the text,
        // so putting "yyyy-MM-dd" first would take a full timestamp and drop its time.
        for (String pattern : TIME_PATTERNS) {
            // A new format is made for each try, since SimpleDateFormat keeps state and is not
            // thread-safe.
            DateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            if (!pattern.endsWith("XXX")) {
                // a time without a zone is the server's, in UTC
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                return format.parse(time);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
