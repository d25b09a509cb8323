/*
 * Builds the images the UI draws. It downloads bitmaps over HTTP, renders round text avatars with
 * a TextDrawable builder, and creates icon-font drawables. The many overloads feed a few
 * full-argument methods, which fill in defaults from the constants, the application context and
 * the configured theme and font colors. Avatar and icon bitmaps come from drawing a drawable onto
 * a square canvas in convertToBitmap. The class keeps only static final constants, and its size
 * arguments are scaled by the display's rounded scaled density.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.RoundIconDrawable;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.UnreadIconDrawable;
import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IconUtils {

    private static final String TAG = "IconUtils";
    /**
     * Passed as the radius argument of checked avatars, so it is multiplied by the scaled density
     * like any other radius.
     */
    public static final int AVATAR_CHECKED_FONT_SIZE = 20;
    /**
     * Used when a caller gives no radius or passes 0.
     */
    private static final int AVATAR_DEFAULT_FONT_SIZE = 25;
    /**
     * Passed as the radius for avatar bitmaps; the bitmap itself is sized by the
     * course_map_avatar_marker_size dimension, not by this value.
     */
    private static final int AVATAR_TILE_SIZE = 12;
    /**
     * Asset path of the typeface that contains the check glyph drawn by buildCheckedAvatar.
     */
    private static final String ENDURANCE_APP = "fonts/endurance-app.ttf";
    /**
     * Given in dp and turned into pixels with DensityUtils.dip2px at build time.
     */
    private static final int DEFAULT_BORDER_THICK = 2;
    /**
     * Icon size in dp for text icons whose caller gives a color but no size.
     */
    private static final int DEFAULT_TEXT_ICON_SIZE = 20;

    /** IMAGE **/

    public static Bitmap fetchImageByUrl(String url) {
        // A malformed string is logged and gives null, the same result as a failed download.
        try {
            return fetchImageByUrl(new URL(url));
        } catch (MalformedURLException e) {
            Log.d(TAG, "fetch Image error", e);
            return null;
        }
    }

    /**
     * Does blocking network I/O on the calling thread and returns null when reading fails.
     */
    public static Bitmap fetchImageByUrl(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // BitmapFactory.decodeStream also returns null when the bytes are not a decodable
            // image, so a null result can mean either an I/O error or bad data.
            Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(connection.getInputStream()));
            return bitmap;
        } catch (IOException e) {
            Log.d(TAG, "fetch image error", e);
            return null;
        } finally {
            // Runs on success and on failure, and only after decoding has finished reading the
            // stream.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    /** AVATAR BEGIN **/

    public static Drawable buildMeAvatar(int radius) {
        return buildMeAvatar(radius, false);
    }

    /**
     * Shows the text ME in the configured font color on the theme color; the border reuses the
     * background color through the six-color overload.
     */
    public static Drawable buildMeAvatar(int radius, boolean isDisabled) {
        return buildAvatar(EventApp.getApplication(),
                "ME", radius, isDisabled, ConfigurationManager.getFontColor(), ConfigurationManager.getThemeColor());
    }


    public static Drawable buildAvatar(String nickname) {
        return buildAvatar(nickname, AVATAR_DEFAULT_FONT_SIZE);
    }

    public static Drawable buildAvatar(String nickname, int radius) {
        return buildAvatar(nickname, radius, DEFAULT_BORDER_THICK);
    }

    public static Drawable buildAvatar(String nickname, int radius, int borderThick) {
        return buildAvatar(EventApp.getApplication(), nickname, radius, borderThick);
    }

    public static Drawable buildAvatar(Context context, String nickname) {
        return buildAvatar(context, nickname, AVATAR_DEFAULT_FONT_SIZE);
    }

    public static Drawable buildAvatar(Context context, String nickname, int radius) {
        return buildAvatar(context, nickname, radius, false);
    }

    public static Drawable buildAvatar(Context context, String nickname, int radius, int borderThick) {
        return buildAvatar(context, nickname, radius, borderThick, false);
    }

    public static Drawable buildAvatar(Context context, String nickname, int radius, boolean isDisabled) {
        return buildAvatar(context, nickname, radius, DEFAULT_BORDER_THICK, isDisabled);
    }

    /**
     * Most overloads end here, giving black text on a white circle with a theme-colored border.
     */
    public static Drawable buildAvatar(Context context, String nickname, int radius, int borderThick, boolean isDisabled) {
        return buildAvatar(context, nickname, radius, isDisabled,
                Color.BLACK, Color.WHITE, ConfigurationManager.getThemeColor(context), borderThick);
    }

    public static Drawable buildAvatar(Context context, String nickname, int radius, boolean isDisabled,
                                       int fontColor, int backgroundColor) {
        // border takes the background color
        return buildAvatar(context, nickname, radius, isDisabled, fontColor, backgroundColor, backgroundColor);
    }

    public static Drawable buildAvatar(Context context, String nickname, int radius, boolean isDisabled,
                                       int fontColor, int backgroundColor, int borderColor) {
        return buildAvatar(context, nickname, radius, isDisabled, fontColor,
                backgroundColor, borderColor, DEFAULT_BORDER_THICK);
    }

    public static Drawable buildAvatar(Context context, String nickname, int radius, boolean isDisabled,
                                       int fontColor, int backgroundColor, int borderColor, int borderThick) {
        // The radius is really the font size in pixels: it is multiplied by the rounded scaled
        // density. For example, radius 12 at scaledDensity 2.75 rounds to 3 and gives 36, while
        // radius 0 falls back to 25 times the density.
        radius = radius == 0 ? AVATAR_DEFAULT_FONT_SIZE * IconUtils.getScaledDensity(context) :
                radius * IconUtils.getScaledDensity(context);
        // A disabled avatar gets the disabled_mask_color resource as its mask color; otherwise the
        // mask color is white.
        int maskColor = isDisabled ? context.getResources().getColor(R.color.disabled_mask_color) :
                Color.WHITE;
        // round icon
        return TextDrawable.builder()
                .beginConfig()
                .textColor(fontColor)
                .fontSize(radius)
                .toUpperCase()
                .withBorder((int) DensityUtils.dip2px(context, borderThick))
                .withBorderColor(borderColor)
                .maskColor(maskColor)
                .endConfig().buildRound(nickname, backgroundColor);
    }

    public static Drawable buildCheckedAvatar() {
        return buildCheckedAvatar(EventApp.getApplication(), AVATAR_CHECKED_FONT_SIZE);
    }

    public static Drawable buildCheckedAvatar(int radius) {
        return buildCheckedAvatar(EventApp.getApplication(), radius);
    }

    public static Drawable buildCheckedAvatar(Context context, int radius) {
        // The theme color fills the circle and also colors the border, so the border blends into
        // the background.
        int bgColor = ConfigurationManager.getThemeColor(context);
        int fontColor = Configuration.getFontColor(context);
        radius = radius == 0 ? AVATAR_DEFAULT_FONT_SIZE * IconUtils.getScaledDensity(context) :
                radius * IconUtils.getScaledDensity(context);
        // The check character comes from the icon font, so the text only renders as a check mark
        // with the endurance-app typeface loaded from assets on each call.
        return TextDrawable.builder().beginConfig().textColor(fontColor)
                .fontSize(radius).toUpperCase().useFont(Typeface.createFromAsset(context.getAssets(),
                        ENDURANCE_APP))
                .withBorder((int) DensityUtils.dip2px(context, DEFAULT_BORDER_THICK))
                .withBorderColor(bgColor)
                .endConfig()
                .buildRound(String.valueOf(ActivityCloudIcons.ac_icon_check.character()), bgColor);
    }

    /**
     * Returns an integer, rounding the scaled density (1.5 becomes 2). A null context yields no
     * window manager and the factor 1.
     */
    private static int getScaledDensity(Context context) {
        int density = 1;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manger = getWindowManager(context);
        if (manger == null) {
            return density;
        }
        manger.getDefaultDisplay().getMetrics(metrics);
        return Math.round(metrics.scaledDensity);
    }

    private static WindowManager getWindowManager(Context context) {
        if (context == null) {
            return null;
        }

        // An Activity supplies its own window manager; any other context asks for the system
        // window service.
        if (context instanceof Activity) {
            return ((Activity)context).getWindowManager();
        } else {
            return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * The ME avatar is drawn at tile size 12 and then rendered into the marker-sized bitmap.
     */
    public static Bitmap buildMeAvatarImage(boolean isDisabled) {
        Drawable drawable = buildMeAvatar(AVATAR_TILE_SIZE, isDisabled);
        return convertToBitmap(drawable);
    }

    public static Bitmap buildAvatarImage(String nickname) {
        return buildAvatarImage(nickname, false);
    }


    public static Bitmap buildAvatarImage(String nickname, boolean isDisabled) {
        return buildAvatarImage(EventApp.getApplication(), nickname, isDisabled);
    }

    public static Bitmap buildAvatarImage(Context context, String nickname) {
        return buildAvatarImage(context, nickname, false);
    }

    public static Bitmap buildAvatarImage(Context context, String nickname, boolean isDisabled) {
        Drawable drawable = buildAvatar(context, nickname, AVATAR_TILE_SIZE, isDisabled);
        return convertToBitmap(drawable);
    }

    /** AVATAR END **/
    public static Bitmap buildIconImage(Context context, Icon icon, Integer ic, int canvasSize) {
        // Because ic is an Integer, this call picks the color overload of buildMenuIcon: an ic of
        // 1 or more uses the configured font color, null keeps the default, and any other value is
        // used as the color itself. Size 0 selects the action bar size, and the result is drawn at
        // canvasSize pixels.
        return convertToBitmap(buildMenuIcon(context, icon, ic), canvasSize);
    }

    /** convert **/
    private static Bitmap convertToBitmap(Drawable drawable) {
        // The bitmap side comes from a dimension resource in pixels, so every avatar bitmap has
        // the same size whatever radius was used.
        int canvasSize = EventApp.getApplication().getResources().
                getDimensionPixelSize(R.dimen.course_map_avatar_marker_size);
        // A non-opaque drawable needs ARGB_8888 to keep its transparent corners; an opaque one
        // fits in the smaller RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(canvasSize, canvasSize,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565
        );
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds is required, because a drawable draws into its bounds and a new
        // drawable starts with empty ones.
        drawable.setBounds(0, 0, canvasSize, canvasSize);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Does the same as the resource-sized version but uses the caller's pixel size.
     */
    private static Bitmap convertToBitmap(Drawable drawable, int canvasSize) {
        Bitmap bitmap = Bitmap.createBitmap(canvasSize, canvasSize,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565
        );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvasSize, canvasSize);
        drawable.draw(canvas);
        return bitmap;
    }

    /** TEXT&ICON BEGIN **/

    public static IconDrawable buildMenuIcon(Icon icon) {
        return buildMenuIcon(icon, false);
    }

    public static IconDrawable buildMenuIcon(Icon icon, boolean showDot) {
        return buildMenuIcon(EventApp.getApplication(), icon, showDot);
    }

    public static IconDrawable buildMenuIcon(Context context, Icon icon) {
        return buildMenuIcon(context, icon, false);
    }

    public static IconDrawable buildMenuIcon(Context context, Icon icon, boolean showDot) {
        // Color 1 selects the configured font color, and size 0 selects the action bar size.
        return buildTextIcon(context, icon, 1, 0, showDot);
    }

    public static IconDrawable buildMenuIcon(Context context, Icon icon, Integer color) {
        // This Integer color overload is separate from the boolean showDot one, so Java overload
        // resolution decides between them from the third argument's type.
        return buildTextIcon(context, icon, color, 0);
    }

    public static IconDrawable buildTextIcon(Context context, Icon icon, int size) {
        // Color 1 means the configured font color, drawn at the given dp size.
        return buildTextIcon(context, icon, 1, size);
    }

    public static IconDrawable buildTextIcon(Icon icon, Integer color) {
        return buildTextIcon(EventApp.getApplication(), icon, color, DEFAULT_TEXT_ICON_SIZE);
    }

    public static IconDrawable buildTextIcon(Context context, Icon icon, Integer color) {
        return buildTextIcon(context, icon, color, DEFAULT_TEXT_ICON_SIZE);
    }

    public static IconDrawable buildTextIcon(Context context, Icon icon, Integer color, int size) {
        return buildTextIcon(context, icon, color, size, false);
    }

    public static IconDrawable buildTextIcon(Context context, Icon icon, Integer color, int size, boolean showDot) {
        IconDrawable iconDrawable;
        // When showDot is set, an UnreadIconDrawable is built instead of a plain IconDrawable.
        if (showDot) {
            iconDrawable = new UnreadIconDrawable(context, icon);
        } else {
            iconDrawable = new IconDrawable(context, icon);
        }
        // a value of 1 or more selects the configured font color, anything below is used as the color itself
        if (color != null) {
            // Opaque ARGB colors have the top bit set and are negative ints (Color.RED, for
            // example), so they reach the else branch and are applied as given.
            if (color >= 1) {
                iconDrawable.color(Configuration.getFontColor(context));
            } else {
                iconDrawable.color(color);
            }
        }
        // A positive size is taken as dp; zero or a negative size falls back to the library's
        // action bar size.
        if (size > 0) {
            iconDrawable.sizeDp(size);
        } else {
            iconDrawable.actionBarSize();
        }
        return iconDrawable;
    }

    /**
     * Draws the count as bold text on a round background, with the font size taken in pixels from
     * the alert_icon_text_font_size dimension.
     */
    public static TextDrawable buildUnreadIcon(Context context, int num, int textColor, int iconBackground){
         return TextDrawable.builder().beginConfig()
                 .fontSize(context.getResources()
                        .getDimensionPixelSize(R.dimen.alert_icon_text_font_size))
                 .textColor(textColor).bold()
                 .endConfig().buildRound(String.valueOf(num),iconBackground);
    }
    /**
     * Draws the icon glyph in iconColor over an iconBackground-colored shape at the action bar
     * size.
     */
    public static IconDrawable buildRoundIcon(Context context, Icon icon, int iconColor, int iconBackground) {
        return new RoundIconDrawable(context, icon)
                .background(iconBackground)
                .color(iconColor).actionBarSize();
    }
    /** TEXT&ICON END **/
}
