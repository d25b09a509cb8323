/*
 * Reads an element's text as a Float, giving null for empty or unreadable text.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common;

import android.text.TextUtils;
import android.util.Log;

public class FloatValueParser extends SimpleValueParser<Float> {
    private static final String TAG = FloatValueParser.class.getSimpleName();

    public FloatValueParser(String tagName) {
        super(tagName);
    }

    @Override
    protected Float convert(String valueStr) {
        // Null or empty text returns null without a parse attempt.
        if (TextUtils.isEmpty(valueStr)) {
            return null;
        }
        Float value = null;
        try {
            value = Float.valueOf(valueStr);
        } catch (Exception e) {
            // A failure is only logged at debug level, and the result stays null.
            Log.d(TAG, "parse " + getTagName() + " error", e);
        }
        return value;
    }
}
