/*
 * Provides static text helpers: changing the case of a first letter, wrapping text in Android
 * spans for color or bold, turning words into underscore-separated forms, padding numbers with
 * leading zeros, emptiness and digit checks, and building a hashed contact key. The public
 * highlight and bold overloads create a span object and pass it to private style overloads. Those
 * overloads find the target range, copy the text into a new SpannableString and attach the span
 * there. Calls share no state apart from one format constant.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.util.Pair;

public class StringUtils {

    /**
     * Joins phone number and app id with a hyphen, so "555" and "app" become "555-app".
     */
    private final static String CONTACTS_SCHEMA_FORMAT = "%s-%s";

    public static String capitalize(String s) {
        return changeFirstCharacterCase(s, true);
    }

    public static String uncapitalize(String s) {
        return changeFirstCharacterCase(s, false);
    }

    /**
     * Null and empty input come back unchanged; otherwise only the first char changes, so "hello"
     * with capitalize true gives "Hello".
     */
    private static String changeFirstCharacterCase(String s, boolean capitalize) {
        if ((s == null) || (s.length() == 0)) {
            return s;
        }

        StringBuilder builder = new StringBuilder(s.length());
        if (capitalize) {
            builder.append(Character.toUpperCase(s.charAt(0)));
        } else {
            builder.append(Character.toLowerCase(s.charAt(0)));
        }
        builder.append(s.substring(1));

        return builder.toString();
    }

    public static SpannableString highlight(CharSequence s, int color) {
        return StringUtils.style(s, new ForegroundColorSpan(color));
    }

    public static SpannableString highlight(CharSequence source, CharSequence target, int color) {
        return StringUtils.style(source, target, new ForegroundColorSpan(color));
    }

    public static SpannableString bold(CharSequence s) {
        return StringUtils.style(s, new StyleSpan(Typeface.BOLD));
    }

    public static SpannableString bold(CharSequence source, CharSequence target) {
        return StringUtils.style(source, target, new StyleSpan(Typeface.BOLD));
    }

    private static SpannableString style(CharSequence s, Object spanObject) {
        return StringUtils.style(s, spanObject, 0, s.length());
    }

    /**
     * Only the first occurrence of target gets the span; a null or absent target styles the whole
     * source instead, and a null source yields an empty spannable.
     */
    private static SpannableString style(CharSequence source, CharSequence target, Object spanObject) {
        if (source == null) {
            return new SpannableString("");
        }
        int start = -1;
        if (target != null) {
            start = source.toString().indexOf(target.toString());
        }
        if (start != -1) {
            return style(source, spanObject, start, start + target.length());
        } else {
            return style(source, spanObject); // style the whole string
        }
    }

    /**
     * Each pair gives a target text and a span object. Each pass copies the previous result, and
     * the copy keeps earlier spans, so the styles from all pairs build up on one string.
     */
    public static SpannableString style(CharSequence source, Pair<? extends CharSequence, ?>... patterns) {
        if (patterns == null || patterns.length == 0) {
            return new SpannableString(source);
        }
        SpannableString result = new SpannableString(source);
        for (Pair<? extends CharSequence, ?> pair : patterns) {
            result = style(result, pair.first, pair.second);
        }
        return result;
    }

    /**
     * The fourth argument is used as the exclusive end index; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * inserted at either edge outside the span.
     */
    private static SpannableString style(CharSequence source, Object spanObject, int start, int length) {
        if (source == null) {
            return new SpannableString("");
        }
        SpannableString buffer = new SpannableString(source);
        buffer.setSpan(spanObject, start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return buffer;
    }

    public static String pascalToUnderscore(String s) {
        // Puts an underscore before each uppercase letter that follows another char, then
        // lowercases the whole string, so "HelloWorld" gives "hello_world".
        return s.replaceAll("(.)(\\p{Upper})", "$1_$2").toLowerCase();
    }

    public static String spaceToUnderscore(String s) {
        // Trims the ends first, then replaces each remaining single space, so " a b " gives "a_b".
        return s.trim().replaceAll(" ", "_");
    }

    /**
     * Builds the hyphenated phone-and-app-id string and returns whatever HashUtils.md5 produces
     * for it.
     */
    public static String encryptContact(String originPhoneNumber, String appId) {
        String schema = String.format(CONTACTS_SCHEMA_FORMAT, originPhoneNumber, appId);
        return HashUtils.md5(schema);
    }

    public static String zeroPadding(long number, int length) {
        String source = String.valueOf(number);
        int sourceLen = source.length();
        // A number whose digits already fill the requested length comes back unchanged, with no
        // truncation.
        if (length <= sourceLen) {
            return source;
        } else {
            int delta = length - sourceLen;
            StringBuffer target = new StringBuffer();
            // Prepends delta zeros, so 42 with length 5 gives delta 3 and "00042".
            while (target.length() < delta) {
                target.append('0');
            }
            target.append(source);
            return target.toString();
        }
    }

    /**
     * Returns true if the string is null or 0-length.
     *
     * @param str the string to be examined
     * @return true if str is null or zero length
     */
    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Returns true if the input string contains only digits.
     *
     * @param chars the string to be examined
     * @return true if the input string has only digits.
     */
    public static boolean isDigitsOnly(CharSequence chars) {
        // Steps by code point so a surrogate pair is checked as one char; Character.isDigit
        // accepts any Unicode digit, and an empty sequence returns true.
        final int len = chars.length();
        for (int cp, i = 0; i < len; i += Character.charCount(cp)) {
            cp = Character.codePointAt(chars, i);
            if (!Character.isDigit(cp)) {
                return false;
            }
        }
        return true;
    }
}
