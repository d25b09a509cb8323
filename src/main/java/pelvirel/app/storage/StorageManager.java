/*
 * Stores objects as JSON strings in per-space SharedPreferences files and reads them back. save
 * and delete go through an Editor and commit with apply, which writes in the background. load
 * reads the raw string and parses it with the same Gson configuration, including the registered
 * BundleTypeAdapterFactory.
 */
package pelvirel.app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import pelvirel.app.EventAndroidApp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class StorageManager {

    private static final String TAG = "StorageManager";
    private static final String SPACE_PREFIX = "sp_";

    public static void save(String space, String name, Object obj) {
        // A null object is ignored, so any value already saved under this name stays; use delete
        // to remove it.
        if (obj == null) {
            return;
        }

        SharedPreferences.Editor edt = getEditor(space);
        edt.putString(name, getDefaultGson().toJson(obj));
        edt.apply();
    }

    public static void delete(String space, String name) {
        getEditor(space).remove(name).apply();
    }

    public static <T> T load(String space, String name, Class<T> cls) {
        String json = getString(space, name);

        // A missing key gives null from getString, so both a missing and an empty value return
        // null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            return getDefaultGson().fromJson(json, cls);
        } catch (Exception e) {
            Log.e(TAG, "Exception|Json", e);
            return null;
        }
    }

    private static String getString(String space, String name) {
        return getEventSharedPreferences(space).getString(name, null);
    }

    public static Gson getDefaultGson() {
        // A new Gson is built on every call.
        return new GsonBuilder()
                .registerTypeAdapterFactory(new BundleTypeAdapterFactory())
                .create();
    }

    private static SharedPreferences.Editor getEditor(final String space) {
        return getEventSharedPreferences(space).edit();
    }

    private static SharedPreferences getEventSharedPreferences(String space) {
        // For example, space "user" opens the private preferences file "sp_user".
        return EventAndroidApp.getApplication().getSharedPreferences(SPACE_PREFIX + space, Context.MODE_PRIVATE);
    }
}
