/*
 * Keeps the app's event state in shared preferences behind static helpers: the selected event id,
 * a cached JSON event list, a cached multi-event config with its version, theme and font colors, a
 * friend-finder flag, per-event access flags and a temporary-event flag. loadEventList and
 * loadMultiEventConfig fetch from EventService, write successful results into the cache, and on
 * failure fall back to the cache. When the cache is empty it is seeded from bundled asset JSON.
 * Saving a config also stores its version, which is sent with the next config request, and its
 * normalized colors. Saving the current event id also pushes it into EventConfig's default config.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.text.TextUtils;

import pelvirel.app.event.EventConfig;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.data.source.local.EventLocalDataSource;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.EventDetailEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.VersionConfigEntity;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.MultiEventItemInfo;
import com.f2prateek.rx.preferences.Preference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class MultiEventManager {

    /**
     * Sentinel stored as the default for the current-event key; isEventReady and eventChanges
     * treat it as "no event selected".
     */
    public final static long UNKNOWN_EVENT_ID = -1;

    private final static String DEFAULT_EVENT_LIST_FILE_NAME = "event_list.json";

    private final static String DEFAULT_MULTI_CONFIG_FILE_NAME = "sample_config.json";

    private final static String KEY_CURRENT_EVENT_ID = "key_current_event_id";

    private final static String KEY_EVENT_LIST = "key_event_list";

    private final static String KEY_MULTI_EVENT_CONFIG = "key_multi_event_config";

    private final static String KEY_MULTI_EVENT_CONFIG_VERSION = "key_multi_event_config_version";

    private final static String KEY_THEME_COLOR = "key_theme_color";

    private final static String KEY_FONT_COLOR = "key_font_color";

    private final static String KEY_EVENT_ACCESS = "key_event_access";

    private final static String KEY_IN_TEMP_EVENT = "key_in_temp_event";

    /**
     * Each accessor builds a fresh Preference over the common shared preferences, and the given
     * default is what get() yields when the key was never written.
     */
    private static Preference<Long> getCurrentEventIdPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences()
                .getLong(KEY_CURRENT_EVENT_ID, UNKNOWN_EVENT_ID);
    }

    private static Preference<String> getEventListPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getString(KEY_EVENT_LIST, "");
    }

    private static Preference<String> getConfigPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getString(KEY_MULTI_EVENT_CONFIG, "");
    }

    private static Preference<String> getConfigVersionPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getString(KEY_MULTI_EVENT_CONFIG_VERSION, "");
    }

    private static Preference<String> getThemeColorPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getString(KEY_THEME_COLOR, "");
    }

    private static Preference<String> getFontColorPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getString(KEY_FONT_COLOR, "");
    }

    private static Preference<Boolean> getInTempEventPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getBoolean(KEY_IN_TEMP_EVENT, false);
    }

    public static long getCurrentEventId() {
        Long eventId = getCurrentEventIdPref().get();
        // Maps a null read to the sentinel so callers always get a primitive id.
        return eventId == null ? UNKNOWN_EVENT_ID : eventId;
    }

    public static boolean isEventReady() {
        return getCurrentEventId() != UNKNOWN_EVENT_ID;
    }

    public static Observable<Long> loadCurrentEventId() {
        return getCurrentEventIdPref().asObservable();
    }

    /**
     * skip(1) drops the value the preference emits at subscription, the filter drops resets to the
     * sentinel, and distinctUntilChanged hides repeated writes of the same id, so only real
     * switches reach subscribers.
     */
    public static Observable<Long> eventChanges() {
        return loadCurrentEventId()
                .skip(1)
                .filter(aLong -> aLong != UNKNOWN_EVENT_ID)
                .distinctUntilChanged();
    }

    /**
     * Each emitted id is looked up by its string form in EventLocalDataSource, and a null record
     * maps to an empty name rather than an error.
     */
    public static Observable<String> loadCurrentEventName() {
        return loadCurrentEventId()
                .flatMap(eventId -> EventLocalDataSource.getInstance().get(String.valueOf(eventId)))
                .map(eventData -> eventData == null ? "" : eventData.getName());
    }

    public static void saveCurrentEventId(long eventId) {
        getCurrentEventIdPref().set(eventId);

        // Writing both stores here keeps the preference and EventConfig in step, so ids should be
        // changed through this method only.
        EventConfig.getDefaultConfig().setEventId(eventId);
    }

    /**
     * Linear search over getEventList, which may itself seed the cache from the asset; null is
     * returned for an absent list, an empty list or no matching id, and null entries are skipped.
     */
    public static EventDetailEntity getEventById(long eventId) {
        List<EventDetailEntity> eventList = getEventList();
        if (eventList == null || eventList.isEmpty()) {
            return null;
        }

        for (EventDetailEntity entity : eventList) {
            if (entity != null && eventId == entity.getEventId()) {
                return entity;
            }
        }

        return null;
    }

    public static EventDetailEntity getCurrentEvent() {
        long eventId = getCurrentEventId();
        return getEventById(eventId);
    }

    public static String getCurrentEventName() {
        // Blocks the calling thread until the first name is emitted, so it should not be called
        // where blocking is not allowed.
        return loadCurrentEventName().toBlocking().first();
    }

    /**
     * On a failed request the error becomes null, which is not written to the cached list. The
     * map step then falls back to getEventList, which reads the cached list or, if none is cached,
     * reseeds from the bundled asset.
     */
    public static Observable<List<MultiEventItemInfo>> loadEventList() {
        return EventService.getMultiEventList(ConfigurationManager.loadSeriesId(), ConfigurationManager.loadAppId())
                .onErrorReturn(new Func1<Throwable, List<EventDetailEntity>>() {
                    @Override
                    public List<EventDetailEntity> call(Throwable throwable) {
                        return null;
                    }
                })
                .doOnNext(new Action1<List<EventDetailEntity>>() {
                    @Override
                    public void call(List<EventDetailEntity> eventDetailEntities) {
                        if (eventDetailEntities != null) {
                            // Any non-null server list, including an empty one, overwrites the
                            // cached JSON.
                            getEventListPref().set(StorageUtils.getDefaultGson().toJson(eventDetailEntities));
                        }
                    }
                })
                .map(new Func1<List<EventDetailEntity>, List<EventDetailEntity>>() {
                    @Override
                    public List<EventDetailEntity> call(List<EventDetailEntity> eventDetailEntities) {
                        return eventDetailEntities == null ? getEventList() : eventDetailEntities;
                    }
                })
                .flatMapIterable(new Func1<List<EventDetailEntity>, Iterable<EventDetailEntity>>() {
                    @Override
                    public Iterable<EventDetailEntity> call(List<EventDetailEntity> eventDetailEntities) {
                        return eventDetailEntities;
                    }
                })
                .map(new Func1<EventDetailEntity, MultiEventItemInfo>() {
                    @Override
                    public MultiEventItemInfo call(EventDetailEntity eventDetailEntity) {
                        return new MultiEventItemInfo(eventDetailEntity);
                    }
                })
                .toList();
    }

    /**
     * Works like loadEventList: a server error becomes null, and map swaps in the local config,
     * read from the cache or seeded from the sample asset. A server reply whose inner config is
     * null also reaches map as null and falls back the same way.
     */
    public static Observable<ConfigEntity> loadMultiEventConfig() {
        return loadMultiEventConfigFromServer()
                .onErrorReturn(new Func1<Throwable, ConfigEntity>() {
                    @Override
                    public ConfigEntity call(Throwable throwable) {
                        return null;
                    }
                })
                .map(new Func1<ConfigEntity, ConfigEntity>() {
                    @Override
                    public ConfigEntity call(ConfigEntity configEntity) {
                        return configEntity == null ? getMultiEventConfig() : configEntity;
                    }
                });
    }

    private static Observable<ConfigEntity> loadMultiEventConfigFromServer() {
        // The version stored by the last saveConfig, or the preference default if none was saved,
        // is passed as the version name of the request.
        String versionName = getConfigVersionPref().get();
        return EventService.getMultiConfig(ConfigurationManager.loadSeriesId(), ConfigurationManager.loadAppId(), versionName)
                .doOnNext(new Action1<VersionConfigEntity>() {
                    @Override
                    public void call(VersionConfigEntity versionConfigEntity) {
                        // Saving happens in doOnNext before map strips the wrapper, so the version
                        // and theme from the wrapper are persisted even though only the inner
                        // config is passed on.
                        saveConfig(versionConfigEntity);
                    }
                })
                .map(new Func1<VersionConfigEntity, ConfigEntity>() {
                    @Override
                    public ConfigEntity call(VersionConfigEntity configEntity) {
                        return configEntity.getConfig();
                    }
                });
    }

    /**
     * A wrapper without a config is ignored entirely, so the stored version does not advance; a
     * null lastVersion is stored as an empty string.
     */
    private static void saveConfig(VersionConfigEntity versionConfigEntity) {
        ConfigEntity configEntity = versionConfigEntity.getConfig();
        if (configEntity == null) {
            return;
        }

        saveMultiLocalConfig(configEntity);
        Long version = versionConfigEntity.getLastVersion();
        String versionName = version == null ? "" : version.toString();
        getConfigVersionPref().set(versionName);

        saveTheme(configEntity.getTheme());
    }

    /**
     * A null theme leaves the previously stored colors untouched.
     */
    private static void saveTheme(ConfigEntity.ThemeEntity themeEntity) {
        if (themeEntity == null) {
            return;
        }

        String themeColor = parseColor(themeEntity.getColorStyle());
        getThemeColorPref().set(themeColor);

        String fontColor = parseColor(themeEntity.getFontStyle());
        getFontColorPref().set(fontColor);
    }

    /**
     * Adds a missing leading '#': "FF0000" becomes "#FF0000", "#00FF00" is returned unchanged and
     * null stays null.
     */
    private static String parseColor(String color) {
        if (color != null && !color.startsWith("#")){
            return "#" + color;
        }

        return color;
    }

    /**
     * Returns the '#'-prefixed value written by saveTheme, or an empty string if no theme was ever
     * saved.
     */
    public static String getThemeColor(){
        String color = getThemeColorPref().get();
        return color;
    }

    public static String getFontColor(){
        String color = getFontColorPref().get();
        return color;
    }

    /**
     * Reads the cached config JSON. Empty text or the literal "null" (what Gson writes for a null
     * object) loads the sample asset as a VersionConfigEntity and runs it through saveConfig, so
     * version and colors are seeded too. Any exception, such as a missing asset or malformed JSON,
     * yields null.
     */
    private static ConfigEntity getMultiEventConfig() {
        String json = getConfigPref().get();
        try {
            if (TextUtils.isEmpty(json) || "null".equals(json)) {
                VersionConfigEntity entity = StorageUtils.getDefaultGson().fromJson(
                        new InputStreamReader(EventApp.getApplication().getAssets().open(DEFAULT_MULTI_CONFIG_FILE_NAME)),
                        VersionConfigEntity.class);
                if (entity != null) {
                    saveConfig(entity);
                    return entity.getConfig();
                }
            } else {
                return StorageUtils.getDefaultGson().fromJson(json, ConfigEntity.class);
            }
        } catch (Exception ex) {
        }

        return null;
    }

    private static List<EventDetailEntity> getEventList() {
        String json = getEventListPref().get();
        // The TypeToken keeps the List element type so Gson builds EventDetailEntity objects
        // rather than generic maps.
        Type type = new TypeToken<List<EventDetailEntity>>() {
        }.getType();
        try {
            Gson gson = StorageUtils.getDefaultGson();
            // Same seeding rule as the config: an empty or "null" cache is filled from the bundled
            // list, which is written back so later reads use the preference. Parse or asset errors
            // return null.
            if (TextUtils.isEmpty(json) || "null".equals(json)) {
                List<EventDetailEntity> list = gson.fromJson(
                        new InputStreamReader(EventApp.getApplication().getAssets().open(DEFAULT_EVENT_LIST_FILE_NAME)),
                        type);
                if (list != null) {
                    getEventListPref().set(gson.toJson(list));
                    return list;
                }
            } else {
                return gson.fromJson(json, type);
            }
        } catch (Exception ex) {
        }

        return null;
    }

    private static void saveMultiLocalConfig(ConfigEntity configEntity) {
        getConfigPref().set(StorageUtils.getDefaultGson().toJson(configEntity));
    }

    /**
     * May seed the config from the asset as a side effect; returns an empty string when the config
     * or its theme is missing, but passes through whatever getLogo returns.
     */
    public static String getLogoUrl() {
        ConfigEntity configEntity = getMultiEventConfig();
        if (configEntity == null) {
            return "";
        }

        ConfigEntity.ThemeEntity themeEntity = configEntity.getTheme();
        if (themeEntity == null) {
            return "";
        }

        return themeEntity.getLogo();
    }

    /**
     * The friend-finder flag uses a key defined in StorageUtils instead of this class's own keys.
     */
    private static Preference<Boolean> getFriendFinderPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getBoolean(StorageUtils.KEY_FF_ENABLED, false);
    }

    public static void saveFriendFinderEnabled(boolean isEnabled) {
        getFriendFinderPref().set(isEnabled);
    }

    public static boolean getFriendFinderEnabled() {
        Boolean isEnabled = getFriendFinderPref().get();
        return isEnabled == null ? false : isEnabled;
    }

    /**
     * Takes only the first list emitted by the local data source and blocks until its ids are
     * converted to strings.
     */
    public static List<String> getAllEventIds() {
        return EventLocalDataSource.getInstance().getList()
                .first()
                .flatMapIterable(eventDataList -> eventDataList)
                .map(eventData -> String.valueOf(eventData.getEventId()))
                .toList()
                .toBlocking()
                .first();
    }

    /**
     * True when either UserManager or the AppSession reports a login.
     */
    public static boolean isUserLogin() {
        return UserManager.isUserLogin() || AppSession.appSession().hasLogin();
    }

    /**
     * The access flag is kept per event through RxPreferenceUtils keyed by the event id,
     * defaulting to false.
     */
    private static Preference<Boolean> getEventAccessPref(String eventId) {
        return RxPreferenceUtils.getBoolean(eventId, KEY_EVENT_ACCESS, false);
    }

    public static boolean isEventAccess(String eventId) {
        Boolean isAccess = getEventAccessPref(eventId).get();
        return isAccess == null ? false : isAccess;
    }

    private static void saveEventAccess(String eventId, boolean isAccess) {
        getEventAccessPref(eventId).set(isAccess);
    }

    /**
     * Only ever records true; no method here clears an event's access flag.
     */
    public static void accessEvent(String eventId) {
        saveEventAccess(eventId, true);
    }

    public static boolean isInTempEvent() {
        Boolean isInTempEvent = getInTempEventPref().get();
        return isInTempEvent != null && isInTempEvent;
    }

    public static void setInTempEvent(boolean inTempEvent) {
        getInTempEventPref().set(inTempEvent);
    }

}
