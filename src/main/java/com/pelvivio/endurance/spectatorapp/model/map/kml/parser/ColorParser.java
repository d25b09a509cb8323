/*
 * Reads the text of a color element, passes it through ColorUtils.convertKmlToAndroid and turns
 * the result into an Android color int, or null when it cannot be parsed.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml.parser;

import android.graphics.Color;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.map.kml.parser.common.SimpleTagParser;
import com.pelvivio.endurance.spectatorapp.utils.ColorUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * ColorParser is a sub Parser.
 * Parse <color></color> Tag's value.
 */
public class ColorParser extends SimpleTagParser<Integer> {

    private static final String TAG = ColorParser.class.getSimpleName();

    @Override
    protected Integer convert(XmlPullParser parser) throws Exception {
        return convertToColor(parser.nextText());
    }

    /**
     * First tries the text as a hex value, adding a leading # when it lacks one; if that throws,
     * it retries the text unchanged, so a color name that Color.parseColor knows, such as red,
     * still succeeds. Only when both attempts fail does it log and return null.
     */
    private Integer convertToColor(String kmlColor) {
        String color = ColorUtils.convertKmlToAndroid(kmlColor);
        Integer resultColor;
        try {
            if (color.startsWith("#")) {
                resultColor = Color.parseColor(color);
            } else {
                //No leading "#", e.g. "ABCDEF", so add one
                resultColor = Color.parseColor("#" + color);
            }
        } catch (IllegalArgumentException illegalException) {
            // java.lang.IllegalArgumentException: Unknown color
            try {
                resultColor = Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                resultColor = null;
                Log.d(TAG, "parse color error", e);
            }
        }
        return resultColor;
    }

}
