/*
 * Reads an element's text as an Integer, cutting off decimals and dropping non-digits; empty or
 * unreadable text gives null.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common;

import android.text.TextUtils;
import android.util.Log;

public class IntegerValueParser extends SimpleValueParser<Integer> {
    private static final String TAG = IntegerValueParser.class.getSimpleName();

    public IntegerValueParser(String tagName) {
        super(tagName);
    }

    @Override
    protected Integer convert(String valueStr) {
        if (TextUtils.isEmpty(valueStr)) {
            return null;
        }
        Integer value = null;
        try {
            if (TextUtils.isDigitsOnly(valueStr)) {
                value = Integer.valueOf(valueStr);
            } else if (valueStr.contains(".")) {
                // Keeps only the part before the first dot: "12.7" gives 12, "-3.5" gives -3, and
                // ".5" fails because nothing is left.
                String[] split = valueStr.split("\\.");
                value = Integer.valueOf(split[0]);
            } else {
                // Removes every non-digit, so "1,200" gives 1200 and "-5" gives 5.
                value = Integer.valueOf(valueStr.replaceAll("\\D", ""));
            }
        } catch (Exception e) {
            // Overflow, or no digits left, ends here with a log entry and a null result.
            Log.d(TAG, "parse " + getTagName() + " error", e);
        }
        return value;
    }
}
