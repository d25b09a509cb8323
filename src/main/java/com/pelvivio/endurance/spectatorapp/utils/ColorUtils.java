/*
 * Static helpers for color values: converting KML hex strings into Android order, shifting each
 * RGB channel darker or lighter, replacing or scaling alpha, parsing color strings with a
 * fallback, and reading color resources through the application context.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.EventApp;

public class ColorUtils {
    private static final int MAX_VALUE = 255;
    private static final double COLOR_LEVEL = 0.1;
    private static final double TRANSPARENT_LEVEL = 0.2;

    /**
     * Moves the red and blue pairs from KML's aabbggrr order into Android's aarrggbb order, with
     * or without a leading '#'. For example, "ff0000cc" becomes "#ffcc0000", and "0000cc" becomes
     * "#cc0000". Any other length returns the input unchanged. The input must not be null.
     */
    public static String convertKmlToAndroid(String kmlColor) {
        String targetColor = kmlColor;
        if (kmlColor.startsWith("#")) {
            targetColor = kmlColor.substring(1);
        }
        if (targetColor.length() == 8) {
            String aa = targetColor.substring(0, 2);
            String bb = targetColor.substring(2, 4);
            String gg = targetColor.substring(4, 6);
            String rr = targetColor.substring(6, 8);
            return "#" + aa + rr + gg + bb;
        } else if (targetColor.length() == 6) {
            String bb = targetColor.substring(0, 2);
            String gg = targetColor.substring(2, 4);
            String rr = targetColor.substring(4, 6);
            return "#" + rr + gg + bb;
        }
        return kmlColor;
    }

    public static int convertToDarker(int color) {
        // Color.rgb builds an opaque result, so any alpha in the input is dropped.
        return Color.rgb(convertToDarkerValue(Color.red(color)),
                convertToDarkerValue(Color.green(color)),
                convertToDarkerValue(Color.blue(color)));
    }

    private static int convertToDarkerValue(int color) {
        // Scales the channel to 90% and rounds down: 200 becomes 180, and 255 becomes floor(229.5)
        // = 229. Zero stays zero.
        return (int) Math.floor(color * (1 - COLOR_LEVEL));
    }

    public static int convertToLighter(int color) {
        return Color.rgb(convertToLighterValue(Color.red(color)),
                convertToLighterValue(Color.green(color)),
                convertToLighterValue(Color.blue(color)));
    }

    private static int convertToLighterValue(int color) {
        // Moves the channel 10% of the way toward 255: 100 becomes floor(100 + 15.5) = 115. A
        // channel at 255 stays 255.
        return (int) Math.floor(color + (MAX_VALUE - color) * COLOR_LEVEL);
    }

    public static int convertToHighlight(int color) {
        int alpha = (int) (MAX_VALUE * TRANSPARENT_LEVEL); // 20% of 255
        return convertToTransparentValue(color, alpha);
    }

    /**
     * Keeps the RGB channels and replaces the input's alpha entirely with the given value.
     */
    private static int convertToTransparentValue(int color, int alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color
                .blue(color));

    }

    public static int convertToTransparent(int color, float transparentLevel) {
        // A negative level is used by its absolute value and capped at 1. So -0.5 gives alpha 127,
        // and 3.0 gives 255.
        transparentLevel = Math.min(1.0F, Math.abs(transparentLevel));
        int alpha = (int) (MAX_VALUE * transparentLevel);
        return convertToTransparentValue(color, alpha);
    }

    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }

        // Accepts bare hex such as "ff0000" by adding the '#' that Color.parseColor needs.
        if(!color.startsWith("#")) {
            color = "#" + color;
        }

        try {
            defaultColor = Color.parseColor(color);
            return defaultColor;
        } catch (IllegalArgumentException iae) {
            // An unparseable string falls back to the caller's default instead of throwing.
            return defaultColor;
        }
    }

    public static int fadeColor(int color, float alphaScale) {
        // Scales the color's existing alpha rather than setting a new one. Alpha 200 with scale
        // 0.5 gives 100.
        return convertToTransparentValue(color, (int) (Color.alpha(color) * alphaScale));
    }

    public static int getColor(int colorId) {
        Context targetContext = EventApp.getApplication();
        int color = 0;
        // The single-argument getColor is used below API 23. From Marshmallow on, the overload
        // that resolves theme attributes against the application theme is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            color = targetContext.getResources().getColor(colorId);
        } else {
            color = targetContext.getResources().getColor(colorId, targetContext.getTheme());
        }
        return color;
    }
}
