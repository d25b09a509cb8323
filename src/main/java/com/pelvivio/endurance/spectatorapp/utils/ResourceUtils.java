package com.pelvivio.endurance.spectatorapp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;

/**
 * Resource lookups by name and the per-event resource naming: an event's own copy of a resource,
 * asset or file is named "event_" + event id + "_" + base name.
 */
public class ResourceUtils {

    private static final String EVENT_PREFIX = "event_";
    private static final String TYPE_STRING = "string";
    private static final String TYPE_DRAWABLE = "drawable";

    /**
     * The prefix of the current event's resource names, e.g. "event_42_".
     */
    public static String getEventIdPrefix() {
        // The event id is read on every call, so names follow the event loaded at that time.
        return EVENT_PREFIX + ConfigurationManager.loadEventId() + "_";
    }

    /**
     * The current event's name for a base name, e.g. "event_42_sample_map.kml".
     */
    public static String getEventResourceName(String name) {
        return getEventIdPrefix() + name;
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, TYPE_STRING);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, TYPE_DRAWABLE);
    }

    /**
     * The string resource of that name, or null when there is none.
     */
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // getIdentifier returns 0 when nothing matches, and no real resource has that id.
        return id == 0 ? null : context.getString(id);
    }

    /**
     * The current event's own drawable for the name, else the app's drawable of that name.
     *
     * @throws Resources.NotFoundException when neither exists
     */
    public static int getEventDrawableRes(String name) {
        Context context = EventApp.getApplication();
        // The event's copy wins. For "logo" with event 42, "event_42_logo" is tried before "logo".
        int id = getDrawableId(context, getEventResourceName(name));
        if (id == 0) {
            id = getDrawableId(context, name);
        }
        if (id == 0) {
            throw new Resources.NotFoundException("No drawable for " + name);
        }
        return id;
    }

    /**
     * A dimension resource in pixels.
     */
    public static float getDimension(int resId) {
        return EventApp.getApplication().getResources().getDimension(resId);
    }

    /**
     * A dimension theme attribute (e.g. android.R.attr.actionBarSize) in pixels, 0 when the
     * theme does not set it.
     */
    public static float getDimensionAttr(int attr) {
        Context context = EventApp.getApplication();
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // Converts the attribute's dp or sp value to pixels for this display. For example, 56dp at
        // density 2.0 is 112.
        return TypedValue.complexToDimension(value.data, context.getResources().getDisplayMetrics());
    }

    public static float getActionBarHeight() {
        return getDimensionAttr(android.R.attr.actionBarSize);
    }

    /**
     * The system status bar height in pixels, 0 when the system does not say.
     */
    public static int getStatusBarHeight() {
        Resources resources = EventApp.getApplication().getResources();
        // A platform dimen looked up by name. A system may not define it, hence the 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Empty or null names return 0 without a lookup, the same as no match.
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        // Only this app's package is searched, so platform resources of the same name are not
        // found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
