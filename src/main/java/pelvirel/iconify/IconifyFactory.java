/*
 * Registers the app's icon fonts with Iconify and builds IconDrawables that are tinted and sized
 * for use in ImageViews. init must run before icons from these fonts are drawn, because
 * IconDrawable looks up an icon's typeface among the registered modules. Each build method tints
 * the drawable in one of two ways: from a color resource id, or from a ready color int. Each
 * update method builds the matching drawable and sets it on the view.
 */
package pelvirel.iconify;

import android.content.Context;
import android.widget.ImageView;

import pelvirel.device.DeviceUtils;
import pelvirel.iconify.fonts.ActiveIconsModule;
import pelvirel.iconify.fonts.ActivityCloudModule;
import pelvirel.iconify.fonts.EemaTriathlonModule;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.MaterialModule;

public class IconifyFactory {

    /**
     * Registers five font modules: three from this app and the library's FontAwesome and Material
     * modules.
     */
    public static void init() {
        Iconify.with(new ActivityCloudModule())
                .with(new EemaTriathlonModule())
                .with(new ActiveIconsModule())
                .with(new FontAwesomeModule())
                .with(new MaterialModule());
    }

    /**
     * Builds an IconDrawable for the given icon, tinted with a color
     * resource and sized from the given dp value.
     */
    public static IconDrawable buildIcon(Context context, Icon icon, int colorRes, int sizeDp) {
        // The size passed to sizeDp is the value returned by DeviceUtils.getDp, not the raw
        // argument.
        sizeDp = DeviceUtils.getDp(context, sizeDp);

        return new IconDrawable(context, icon)
                .colorRes(colorRes)
                .sizeDp(sizeDp);
    }

    /**
     * This matches buildIcon, except that color is a resolved color int rather than a resource id.
     */
    public static IconDrawable buildColorIcon(Context context, Icon icon, int color, int sizeDp) {
        sizeDp = DeviceUtils.getDp(context, sizeDp);

        return new IconDrawable(context, icon)
                .color(color)
                .sizeDp(sizeDp);
    }


    /**
     * Given an `ImageView` and an `Icon`, update the ImageView to show
     * specified icon
     */
    public static void updateIcon(Context context,
                                  ImageView iconView,
                                  Icon icon,
                                  int colorRes,
                                  int sizeDp) {
        // A new drawable is built on every call, and it replaces whatever drawable the view showed
        // before.
        IconDrawable iconDrawable =
                buildIcon(context, icon, colorRes, sizeDp);

        iconView.setImageDrawable(iconDrawable);
    }

    public static void updateColorIcon(Context context,
                                       ImageView iconView,
                                       Icon icon,
                                       int color,
                                       int sizeDp) {
        IconDrawable iconDrawable =
                buildColorIcon(context, icon, color, sizeDp);

        // Works the same way as updateIcon, but uses a color int instead of a resource id.
        iconView.setImageDrawable(iconDrawable);
    }
}
