/*
 * Formats dates as UTC ISO 8601 with milliseconds and parses them back, accepting Z or a numeric
 * offset and seconds with or without a fraction. Every call builds its own SimpleDateFormat, so no
 * formatter instance is shared between threads.
 */
package com.ralnevan.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 date strings in UTC, e.g. "2014-03-01T10:15:30.000Z", as the SDK stores and sends them.
 */
public final class ISO8601 {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private ISO8601() {
    }

    private static SimpleDateFormat format() {
        // Locale.US keeps ASCII digits whatever the device locale is.
        SimpleDateFormat f = new SimpleDateFormat(PATTERN, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static String toString(Date date) {
        return format().format(date);
    }

    public static String toString(Calendar calendar) {
        return toString(calendar.getTime());
    }

    /** Also reads the form without milliseconds and with a numeric offset instead of 'Z'. */
    public static Date toDate(String iso) throws ParseException {
        if (iso == null) {
            throw new ParseException("null date", 0);
        }
        String s = iso.trim();
        if (s.endsWith("Z")) {
            // The Z pattern letter reads only offsets such as +0000, so a trailing Z is rewritten:
            // "...30.000Z" becomes "...30.000+0000".
            s = s.substring(0, s.length() - 1) + "+0000";
        } else if (s.length() > 6 && s.charAt(s.length() - 3) == ':'
                && (s.charAt(s.length() - 6) == '+' || s.charAt(s.length() - 6) == '-')) {
            // The colon is dropped from the offset, so "+05:30" becomes "+0530".
            s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
        }
        // Any dot past the first character selects the pattern with milliseconds. Non-lenient
        // parsing rejects out-of-range fields such as month 13.
        String pattern = s.indexOf('.') > 0 ? "yyyy-MM-dd'T'HH:mm:ss.SSSZ" : "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        return f.parse(s);
    }

    public static Calendar toCalendar(String iso) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(toDate(iso));
        return calendar;
    }
}
