/*
 * Wraps Android SharedPreferences in reactive Preference objects over three stores: a private file
 * per event id, the file of the event id currently loaded from ConfigurationManager, and the
 * app-wide default preferences. The typed getters for string, boolean, long and object take an
 * optional event id, and a null or empty id falls back to the configured event's file. Objects are
 * kept as JSON strings through GsonAdapter, which uses the shared Gson from StorageUtils both to
 * read and to write.
 */
package com.pelvivio.endurance.spectatorapp.utils.rx;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.f2prateek.rx.preferences.Preference;
import com.f2prateek.rx.preferences.RxSharedPreferences;

import java.lang.reflect.Type;

public class RxPreferenceUtils {
    private static final String EVENT_PREFIX = "event_";

    /**
     * Each event id gets its own private file, e.g. id 42 maps to "event_42", so values of
     * different events never share keys.
     */
    public static SharedPreferences getEventSharedPreferences(String eventId) {
        return EventApp.getApplication().getSharedPreferences(EVENT_PREFIX + eventId, Context.MODE_PRIVATE);
    }

    /**
     * The event id is loaded at call time, so after the configured event changes, later calls read
     * a different file.
     */
    public static SharedPreferences getDefaultSharedPreferences() {
        return getEventSharedPreferences(ConfigurationManager.loadEventId());
    }

    public static SharedPreferences getCommonSharedPreferences() {
        return getCommonSharedPreferences(EventApp.getApplication());
    }

    /**
     * A null context falls back to the application; these preferences are the app's default ones
     * and are not tied to any event.
     */
    public static SharedPreferences getCommonSharedPreferences(Context context) {
        if (context == null) {
            context = EventApp.getApplication();
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static RxSharedPreferences getEventRxSharedPreferences(String eventId) {
        return RxSharedPreferences.create(getEventSharedPreferences(eventId));
    }

    private static RxSharedPreferences getDefaultRxSharedPreferences() {
        return RxSharedPreferences.create(getDefaultSharedPreferences());
    }

    public static RxSharedPreferences getCommonRxSharedPreferences() {
        return getCommonRxSharedPreferences(EventApp.getApplication());
    }

    public static RxSharedPreferences getCommonRxSharedPreferences(Context context) {
        return RxSharedPreferences.create(getCommonSharedPreferences(context));
    }

    public static Preference<String> getString(String key) {
        return getString(key, "");
    }

    public static Preference<String> getString(String key, String defaultValue) {
        return getDefaultRxSharedPreferences().getString(key, defaultValue);
    }

    public static Preference<Boolean> getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static Preference<Boolean> getBoolean(String key, Boolean defaultValue) {
        // An empty event id makes getRxSharedPreferences pick the configured event's file.
        return getBoolean("", key, defaultValue);
    }

    public static Preference<Boolean> getBoolean(String eventId, String key, Boolean defaultValue) {
        return getRxSharedPreferences(eventId).getBoolean(key, defaultValue);
    }

    public static Preference<Long> getLong(String key) {
        return getLong(key, 0L);
    }

    public static Preference<Long> getLong(String key, Long defaultValue) {
        return getLong("", key, defaultValue);
    }

    public static Preference<Long> getLong(String eventId, String key, Long defaultValue) {
        return getRxSharedPreferences(eventId).getLong(key, defaultValue);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as no id.
     */
    private static RxSharedPreferences getRxSharedPreferences(String eventId) {
        return TextUtils.isEmpty(eventId) ? getDefaultRxSharedPreferences() : getEventRxSharedPreferences(eventId);
    }

    public static <T> Preference<T> getObject(String key, Class<T> classType) {
        return getObject(key, null, classType);
    }

    public static <T> Preference<T> getObject(String key, T defaultValue, Class<T> classType) {
        return getObject(key, defaultValue, (Type) classType);
    }

    public static <T> Preference<T> getObject(String key, Type type) {
        return getObject(key, null, type);
    }

    public static <T> Preference<T> getObject(String key, T defaultValue, Type type) {
        return getObject(null, key, defaultValue, type);
    }

    @SuppressWarnings("rawtypes")
    public static <T> Preference<T> getObject(String eventId, String key, T defaultValue, Type type) {
        RxSharedPreferences rxSharedPreferences;
        // Same choice as getRxSharedPreferences: no id means the configured event's file.
        if (TextUtils.isEmpty(eventId)) {
            rxSharedPreferences = getDefaultRxSharedPreferences();
        } else {
            rxSharedPreferences = getEventRxSharedPreferences(eventId);
        }
        return rxSharedPreferences.getObject(key, defaultValue, new GsonAdapter(type));
    }

    /**
     * Stores values as JSON strings under the preference key. The Type may be parameterized, so
     * generic collections can be read back with their element types.
     */
    public static class GsonAdapter<T> implements Preference.Adapter<T> {
        private Type type;

        public GsonAdapter(Type type) {
            this.type = type;
        }

        public GsonAdapter(Class<T> clazz) {
            this((Type) clazz);
        }

        @Override
        public T get(String key, SharedPreferences preferences) {
            // A missing key yields a null string, and Gson's fromJson returns null for null input.
            return StorageUtils.getDefaultGson().fromJson(preferences.getString(key, null), type);
        }

        @Override
        public void set(String key, T value, SharedPreferences.Editor editor) {
            editor.putString(key, StorageUtils.getDefaultGson().toJson(value));
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }
}
