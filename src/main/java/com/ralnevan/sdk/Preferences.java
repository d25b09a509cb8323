/*
 * Every setter commits at once, writing on the calling thread, so the value is on disk when the
 * call returns. Getters return the default when the key is absent. Reading a key as a different
 * type than it was stored with makes SharedPreferences throw ClassCastException.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the SDK's own shared preferences file; SdkData builds its named settings on it.
 * Storing a null string removes the key.
 */
public class Preferences {

    /**
     * All SDK keys share this one private file, so key names from different callers must not
     * collide.
     */
    private static final String PREFS_NAME = "com.ralnevan.sdk.preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // Removing the key, rather than storing null, makes a later getString return the caller's
        // default.
        if (value == null) {
            remove(context, key);
        } else {
            // commit blocks until the write is done, unlike apply.
            prefs(context).edit().putString(key, value).commit();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
