/*
 * Holds two process-wide theme color strings in static fields and turns them into packed color
 * ints on every read. The theme color falls back to black and the font color falls back to white
 * when the string is unset or cannot be parsed.
 */
package pelvirel.theme;

import android.graphics.Color;
import android.text.TextUtils;

public class ThemeManager {

    private static String sThemeColor;
    private static String sThemeFontColor;

    public static void setThemeColor(String colorStr) {
        sThemeColor = colorStr;
    }

    public static void setThemeFontColor(String colorStr) {
        sThemeFontColor = colorStr;
    }

    public static int getThemeColor() {
        return parseColor(sThemeColor, Color.BLACK);
    }

    public static int getThemeFontColor() {
        return parseColor(sThemeFontColor, Color.WHITE);
    }

    public static int parseColor(String colorStr, int defColor) {
        if (TextUtils.isEmpty(colorStr)) {
            return defColor;
        }
        // A bare hex string such as "FF0000" becomes "#FF0000" before parsing. Malformed text
        // makes Color.parseColor throw, and that returns defColor.
        if (!colorStr.startsWith("#")) {
            colorStr = "#" + colorStr;
        }
        try {
            return Color.parseColor(colorStr);
        } catch (IllegalArgumentException e) {
            return defColor;
        }
    }

}
