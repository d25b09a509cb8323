/*
 * Stores a downloaded event configuration on the device and answers later questions about the
 * event from that stored copy. The instance method saveConfig splits a VersionConfigEntity into
 * several parts: the whole config entity, theme and font colours, two feature flags, the basic
 * event config and a version string. Each part goes under its own storage key, and the raw
 * entities then go to Configuration.setupVirtualEventConfig. The static readers load those keys
 * back. Many of them first call isMultiEvent and, when it is true, read from MultiEventManager
 * instead. The course and KML lookups deserialize the stored ConfigEntity again on every call, so
 * their results always reflect the most recent save.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import pelvirel.app.event.EventBasicConfig;
import pelvirel.theme.ThemeManager;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.model.LiveBar;
import com.pelvivio.endurance.spectatorapp.model.Module;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.AppConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity.CourseEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity.ModulesEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.VersionConfigEntity;
import com.pelvivio.endurance.spectatorapp.task.KmlDownloadQueue;
import com.pelvivio.endurance.spectatorapp.utils.ColorUtils;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.f2prateek.rx.preferences.Preference;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import rx.Observable;

public class ConfigurationManager {

    /**
     * Only the instance save methods use this. The static readers take their own Context or use
     * EventApp.getApplication().
     */
    private Context mContext;

    /**
     * Storage keys for the saved parts. Changing a value leaves data already saved under the old
     * key unreadable.
     */
    private static final String CONFIGURATION = "Configuration";
    private static final String CONFIGURATION_VERSION = "ConfigurationNewVersion";
    private static final String ENABLE_LIVE_RESULTS = "EnableLiveResults";
    private static final String ENABLE_COURSE_TRACKING = "EnableCourseTracking";
    private static final String THEME_COLOR = "ThemeColor";
    private static final String FONT_COLOR = "FontColor";
    private static final String EVENT_BASIC_CONFIGURATION = "EventBasicConfiguration";
    private static final String TAG = ConfigurationManager.class.getSimpleName();
    private static final String KEY_APP_CONFIG = "key_app_config";
    private static final String DEFAULT_CONFIG_FILE_NAME = "sample_config.json";
    public static final String DEFAULT_KML = "sample_map.kml";

    public ConfigurationManager(Context context) {
        this.mContext = context;
    }

    /**
     * The steps run in order: the content first, then its version, then setupVirtualEventConfig
     * with the entities as received. When getConfig() is null, no config, theme or flags are
     * written, but the basic config and version still are.
     */
    public void saveConfig(VersionConfigEntity configEntity) {

        if (configEntity == null) {
            return;
        }
        Log.v("EventConfig", "saveConfig");

        saveConfig(configEntity.getConfig());

        saveEventBasicConfig(configEntity.getEventBasicConfig());

        saveConfigVersion(configEntity.getLastVersion());

        Configuration.setupVirtualEventConfig(configEntity.getConfig(), configEntity.getEventBasicConfig());
    }

    /**
     * A null version keeps whatever version was stored before, so the next server request still
     * sends that older version.
     */
    private void saveConfigVersion(Long version) {
        if (version == null) {
            return;
        }
        StorageUtils.saveString(mContext, CONFIGURATION_VERSION, String.valueOf(version));
    }

    /**
     * The value read here is sent as the version parameter by loadServerConfig. It is
     * null-or-empty handling is left to StorageUtils.
     */
    public static String loadConfigVersion(Context context) {
        return StorageUtils.loadString(context, CONFIGURATION_VERSION);
    }

    @Deprecated
    public static VersionConfigEntity loadConfigFromFile(Context context) {
        try {
            return StorageUtils.getDefaultGson().fromJson(new InputStreamReader(
                    context.getAssets().open(
                            ResourceUtils.getEventResourceName(DEFAULT_CONFIG_FILE_NAME))),
                    VersionConfigEntity.class);
        } catch (Exception e) {
            Log.d(TAG, "load config from file error", e);
            return null;
        }
    }

    /**
     * The flags and colours are stored under separate keys as well as inside the full entity. This
     * lets readers get them with a single primitive load.
     */
    private void saveConfig(ConfigEntity configEntity) {
        if (configEntity == null) {
            return;
        }
        saveConfigEntity(configEntity);
        saveTheme(configEntity.getTheme());
        saveEnableLiveResults(configEntity.getEnableLiveResults());
        saveEnableCourseTracking(configEntity.getEnableCourseTracking());
    }

    private void saveEventBasicConfig(EventBasicConfig eventBasicConfig) {
        if (eventBasicConfig == null) {
            return;
        }
        StorageUtils.save(mContext, EVENT_BASIC_CONFIGURATION, eventBasicConfig);
    }

    /**
     * A null theme skips both colour writes, so the colours from an earlier save stay in effect.
     */
    private void saveTheme(ConfigEntity.ThemeEntity theme) {
        if (theme == null) {
            return;
        }
        saveThemeColor(theme.getColorStyle());
        saveFontColor(theme.getFontStyle());
    }

    private void saveConfigEntity(ConfigEntity configEntity) {
        StorageUtils.save(mContext, CONFIGURATION, configEntity);
    }

    /**
     * Adds a missing '#' prefix, so "FF0000" is stored as "#FF0000". A null value is stored and
     * passed to ThemeManager unchanged. The stored value and ThemeManager's colour are updated
     * together.
     */
    private void saveThemeColor(String colorStyle) {
        if (colorStyle != null && !colorStyle.startsWith("#")) {
            colorStyle = "#" + colorStyle;
        }
        StorageUtils.saveString(mContext, THEME_COLOR, colorStyle);
        ThemeManager.setThemeColor(colorStyle);
    }

    /**
     * Uses the same '#' normalisation as saveThemeColor, but for the font colour key and
     * ThemeManager's font colour.
     */
    private void saveFontColor(String fontStyle) {
        if (fontStyle != null && !fontStyle.startsWith("#")) {
            fontStyle = "#" + fontStyle;
        }
        StorageUtils.saveString(mContext, FONT_COLOR, fontStyle);
        ThemeManager.setThemeFontColor(fontStyle);
    }

    private void saveEnableLiveResults(boolean enableLiveResults) {
        StorageUtils.saveBoolean(mContext, ENABLE_LIVE_RESULTS, enableLiveResults);
    }

    private void saveEnableCourseTracking(boolean enableCourseTracking) {
        StorageUtils.saveBoolean(mContext, ENABLE_COURSE_TRACKING, enableCourseTracking);
    }

    public static String getThemeColorStyle(Context context) {
        return StorageUtils.loadString(context, THEME_COLOR);
    }

    public static String getFontColorStyle(Context context) {
        return StorageUtils.loadString(context, FONT_COLOR);
    }

    /**
     * Always reads this app's stored colour. getMainThemeColor uses the current multi-event colour
     * instead when a series is configured.
     */
    public static int getThemeColor() {
        return getThemeColor(EventApp.getApplication());
    }

    /**
     * Every call also pushes the chosen colour into ThemeManager as a side effect. Color.BLACK is
     * the fallback handed to ColorUtils.parseColor.
     */
    public static int getMainThemeColor() {
        String color = null;
        if (isMultiEvent()) {
            color = MultiEventManager.getThemeColor();
        } else {
            color = getThemeColorStyle(EventApp.getApplication());
        }
        ThemeManager.setThemeColor(color);
        return ColorUtils.parseColor(color, Color.BLACK);
    }

    /**
     * Like getMainThemeColor but without the multi-event branch. It also updates ThemeManager each
     * time it is read.
     */
    public static int getThemeColor(Context context) {
        String color = getThemeColorStyle(context);
        ThemeManager.setThemeColor(color);
        return ColorUtils.parseColor(color, Color.BLACK);
    }

    public static int getFontColor() {
        return getFontColor(EventApp.getApplication());
    }

    /**
     * This is the font counterpart of getMainThemeColor, with Color.WHITE as the fallback handed
     * to ColorUtils.parseColor.
     */
    public static int getMainFontColor() {
        String color = null;
        if (isMultiEvent()) {
            color = MultiEventManager.getFontColor();
        } else {
            color = getFontColorStyle(EventApp.getApplication());
        }
        ThemeManager.setThemeFontColor(color);
        return ColorUtils.parseColor(color, Color.WHITE);
    }

    /**
     * Reads only the locally stored font colour and updates ThemeManager's font colour on every
     * call.
     */
    public static int getFontColor(Context context) {
        String color = getFontColorStyle(context);
        ThemeManager.setThemeFontColor(color);
        return ColorUtils.parseColor(color, Color.WHITE);
    }

    public static boolean isEnableLiveResults(Context context) {
        return StorageUtils.loadBoolean(context, ENABLE_LIVE_RESULTS);
    }

    public static boolean isEnableCourseTracking(Context context) {
        return StorageUtils.loadBoolean(context, ENABLE_COURSE_TRACKING);
    }

    // Save specified custom event id, only when it is a number
    public static void saveCustomEventId(Context context, String eventId) {
        // isDigitsOnly keeps signs and letters out. For example, "1234" is saved as 1234L, while
        // "-5" and "12a" are ignored and leave the old value in place.
        if (!TextUtils.isEmpty(eventId) && TextUtils.isDigitsOnly(eventId)) {
            saveCustomEventId(context, Long.parseLong(eventId));
        }
    }

    /**
     * The preference defaults to -1, which every reader in this class treats as "no custom event
     * id".
     */
    private static Preference<Long> getCunstomEventIdPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getLong(
                StorageUtils.KEY_CUSTOME_EVENT_ID, -1l);
    }

    public static void saveCustomEventId(Context context, long eventId) {
        getCunstomEventIdPref().set(eventId);
    }

    /**
     * A null stored value is mapped to the same -1 sentinel as the preference default.
     */
    public static long loadCustomEventId(Context context) {
        Long eventId = getCunstomEventIdPref().get();
        return (eventId == null) ? -1l : eventId;
    }

    public static void saveEventId(Context context, long eventId) {
        StorageUtils.saveEventId(context, eventId);
    }

    public static String loadEventId() {
        return loadEventId(EventApp.getApplication());
    }

    /**
     * The id is resolved in priority order: the multi-event current id, then a custom id, then the
     * build's server configure resource. For example, single-event with a custom id of 42 gives
     * "42". Multi-event with no current event (-1) gives "", and the custom id is not consulted.
     */
    public static String loadEventId(Context context) {
        if (isMultiEvent()) {
            long eventId = MultiEventManager.getCurrentEventId();
            return (eventId == -1) ? "" : String.valueOf(eventId);
        }

        long customEventId = loadCustomEventId(context);
        if (customEventId != -1l) {
            return String.valueOf(customEventId);
        }

        return context.getString(ServerConfigureManager.getInstance().getServerConfigure().getEventId());
    }

    /**
     * In single-event mode the result is a fixed-size one-element list from Arrays.asList, so
     * callers cannot add to it.
     */
    public static List<String> loadAllEventIds() {
        if (isMultiEvent()) {
            return MultiEventManager.getAllEventIds();
        }

        int res = ServerConfigureManager.getInstance().getServerConfigure().getEventId();
        return Arrays.asList(EventApp.getApplication().getString(res));
    }

    public static String loadSeriesId() {
        int res = ServerConfigureManager.getInstance().getServerConfigure().getSeriesId();
        return EventApp.getApplication().getString(res);
    }

    /**
     * Any exception while resolving or reading the resource yields "" instead of propagating.
     */
    public static String loadAppId() {
        try {
            int res = ServerConfigureManager.getInstance().getServerConfigure().getAppId();
            return EventApp.getApplication().getString(res);
        } catch (Exception e) {
            return "";
        }
    }

    public static String loadDeviceAppUuid(Context context) {
        return loadDeviceAppUuid();
    }

    /**
     * The id is created lazily. The first call with an empty preference generates a random UUID
     * and persists it, and later calls return that same string.
     */
    public static String loadDeviceAppUuid() {
        String uuid = getDeviceAppUuidPref().get();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            getDeviceAppUuidPref().set(uuid);
        }
        return uuid;
    }

    private static Preference<String> getDeviceAppUuidPref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getString(
                StorageUtils.KEY_DEVICE_APP_UUID, "");
    }

    public static ConfigEntity loadLocalConfig() {
        return loadLocalConfig(EventApp.getApplication());
    }

    /**
     * Deserializes the copy that saveConfigEntity wrote under the CONFIGURATION key.
     */
    public static ConfigEntity loadLocalConfig(Context context) {
        return StorageUtils.load(context, CONFIGURATION, ConfigEntity.class);
    }

    public static EventBasicConfig loadLocalEventBasicConfig(Context context) {
        return StorageUtils.load(context, EVENT_BASIC_CONFIGURATION, EventBasicConfig.class);
    }

    /**
     * The stored version is sent with the event id.
     */
    public static Observable<VersionConfigEntity> loadServerConfig(Context context) {
        return EventService.getConfig(loadEventId(context), loadConfigVersion(context));
    }

    public static String loadParticipantKmlName() {
        return loadParticipantKmlName(EventApp.getApplication());
    }

    /**
     * Scans the modules for one whose class matches MY_FAVORITE, ignoring case. A match with null
     * params is skipped and the search continues. The first match with params returns the last
     * path segment of its kml, so a value ending in "/maps/run.kml" gives "run.kml". With no
     * stored config or no match, it returns "".
     */
    public static String loadParticipantKmlName(Context context) {
        ConfigEntity config = loadLocalConfig(context);
        if (config == null) {
            return "";
        }

        for (ModulesEntity module : config.getModules()) {
            if (Module.MY_FAVORITE.equalsIgnoreCase(module.getClassX())) {
                ModulesEntity.ParamsEntity params = module.getParams();
                if (params != null) {
                    return parseKmlFileName(params.getKml());
                }
            }
        }
        return "";
    }

    /**
     * This returns the first course only under the TPS engine. Under GPS or Unknown it returns
     * null even when courses exist, unlike loadTheDefaultCourse.
     */
    public static ConfigEntity.CourseEntity loadDefaultCourse() {
        if (isUseTpsDataEngine()) {
            List<CourseEntity> courses = loadCourses();
            if (courses.size() > 0) {
                return courses.get(0);
            }
        }
        return null;
    }

    /**
     * Returns the first stored course whatever the tracking engine is, or null when there are
     * none.
     */
    public static ConfigEntity.CourseEntity loadTheDefaultCourse() {
        List<CourseEntity> courses = loadCourses();
        if (courses.size() > 0) {
            return courses.get(0);
        }

        return null;
    }

    /**
     * Never returns null: a missing config or a missing course list both become a new empty list.
     */
    public static List<CourseEntity> loadCourses() {
        ConfigEntity config = loadLocalConfig(EventApp.getApplication());
        if (config == null) {
            return new ArrayList<>();
        }

        List<CourseEntity> courses = config.getCourses();
        return (courses == null) ? new ArrayList<>() : courses;
    }

    // Return the courses whose kml is not empty
    public static List<CourseEntity> loadKmlCourses() {
        ConfigEntity config = loadLocalConfig(EventApp.getApplication());
        if (config == null) {
            return new ArrayList<>();
        }

        // Courses with a null or empty kml are left out, and the rest keep their stored order.
        List<CourseEntity> res = new ArrayList<>();
        List<CourseEntity> courses = config.getCourses();

        if (courses != null && !courses.isEmpty()) {
            for (CourseEntity course : courses) {
                if (!TextUtils.isEmpty(course.getKml())) {
                    res.add(course);
                }
            }
        }

        return res;
    }

    /**
     * Both arguments must be non-empty. The first course whose distance and sport both match,
     * ignoring case, wins, and null entries are skipped.
     */
    public static ConfigEntity.CourseEntity loadCourse(String distance, String sport) {
        if (TextUtils.isEmpty(distance) || TextUtils.isEmpty(sport)) {
            return null;
        }

        List<CourseEntity> courses = loadCourses();
        for (CourseEntity course : courses) {
            if (course == null) {
                continue;
            }

            if (distance.equalsIgnoreCase(course.getDistance())
                    && sport.equalsIgnoreCase(course.getSport())) {
                return course;
            }
        }
        return null;
    }

    public static CourseEntity loadCourse(String courseName) {
        return loadCourse(courseName, loadCourses());
    }

    /**
     * Returns the first non-null course whose name matches, ignoring case. It returns null for an
     * empty name or an empty list.
     */
    public static CourseEntity loadCourse(String courseName, List<CourseEntity> courses) {
        if (TextUtils.isEmpty(courseName)) {
            return null;
        }
        if (courses == null || courses.isEmpty()) {
            return null;
        }

        for (CourseEntity course : courses) {
            if (course == null) {
                continue;
            }

            if (courseName.equalsIgnoreCase(course.getName())) {
                return course;
            }
        }
        return null;
    }

    /**
     * Returns "" rather than null when no course matches, so callers can use the result directly
     * as text.
     */
    public static String loadCourseName(String distance, String sport) {
        ConfigEntity.CourseEntity course = loadCourse(distance, sport);
        if (course == null) {
            return "";
        }
        return course.getName();
    }

    // Return all kmls.
    public static List<InputStream> loadKml() {
        // Produces one stream per non-null course, in course order. An element is null when that
        // course's KML cannot be opened. The caller owns the returned streams and must close them.
        List<InputStream> kmls = new ArrayList<>();
        List<CourseEntity> courses = ConfigurationManager.loadCourses();
        for (CourseEntity course : courses) {
            if (course == null) {
                continue;
            }
            kmls.add(ConfigurationManager.loadKml(course.getDistance(), course.getSport()));
        }
        return kmls;
    }

    // Return a specified kml.
    // The kml file was downloaded to local or otherwise it was read from the asset folder.
    public static InputStream loadKml(String distance, String sport) {
        // A downloaded file with the KML name takes precedence over a bundled asset with the same
        // name. An IOException from either source leaves the result null.
        Context context = EventApp.getApplication();

        String kmlName = EventResourceManager.getKmlName(distance, sport);

        InputStream inputStream = null;
        try {
            if (FileManager.isExistFile(kmlName)) {
                inputStream = context.openFileInput(kmlName);
            } else {
                inputStream = context.getAssets().open(kmlName);
            }
        } catch (IOException e) {
            Log.d(TAG, "load kml error");
        }
        return inputStream;
    }

    /**
     * Checks only for a downloaded file. A KML bundled in the assets does not count.
     */
    public static boolean hasKmlFile(String distance, String sport) {
        String kmlName = EventResourceManager.getKmlName(distance, sport);
        return FileManager.isExistFile(kmlName);
    }

    /**
     * When Uri parsing throws, for example on a null kml, the bundled default KML resource name is
     * returned instead.
     */
    private static String parseKmlFileName(String kml) {
        try {
            return Uri.parse(kml).getLastPathSegment();
        } catch (Exception e) {
            return ResourceUtils.getEventResourceName(DEFAULT_KML);
        }
    }

    /**
     * Matches trackingDataSource against the enum names, ignoring case, so "gps" gives GPS and
     * "unknown" gives Unknown. A missing config, an empty source or an unrecognised name all give
     * TPS.
     */
    public static TrackDataEngine loadTrackDataEngine() {
        ConfigEntity config = loadLocalConfig(EventApp.getApplication());
        if (config == null) {
            return TrackDataEngine.TPS;
        }

        String trackingDataSource = config.getTrackingDataSource();
        if (TextUtils.isEmpty(trackingDataSource)) {
            return TrackDataEngine.TPS;
        }

        TrackDataEngine[] engines = TrackDataEngine.values();
        for (TrackDataEngine engine : engines) {
            if (engine.name().toLowerCase().equals(trackingDataSource.toLowerCase())) {
                return engine;
            }
        }
        return TrackDataEngine.TPS;
    }

    public static boolean isUseGpsDataEngine() {
        return TrackDataEngine.GPS.equals(loadTrackDataEngine());
    }

    public static boolean isUseTpsDataEngine() {
        return TrackDataEngine.TPS.equals(loadTrackDataEngine());
    }

    /**
     * Multi-event mode is decided by whether the series id resource string is non-empty, and it is
     * re-evaluated on every call.
     */
    public static boolean isMultiEvent() {
        return !TextUtils.isEmpty(loadSeriesId());
    }

    public static Observable<Void> downloadConfigById(long eventId) {
        // The stored version belongs to the current event; another event is asked without one.
        String version = eventId == MultiEventManager.getCurrentEventId()
                ? loadConfigVersion(EventApp.getApplication()) : null;
        // onErrorReturn turns a failed request into a null entity, so doOnNext still runs. The
        // temp-event flag is cleared and the current event id is switched even on failure. Only a
        // non-null entity is saved and its config sent to the KML queue. The final map makes the
        // stream emit Void.
        return EventService.getConfig(String.valueOf(eventId), version)
                .onErrorReturn(t -> null)
                .doOnNext(entity -> {
                    Log.v("EventConfig", "ConfigurationManager.downloadConfigById callback of "
                            + "service/getConfig?eventId=" + eventId + "&version=" + version);

                    MultiEventManager.setInTempEvent(false);
                    MultiEventManager.saveCurrentEventId(eventId);

                    if (entity == null) {
                        return;
                    }

                    new ConfigurationManager(EventApp.getApplication()).saveConfig(entity);

                    downloadResource(entity.getConfig());
                })
                .map(entity -> null);
    }

    private static void downloadResource(ConfigEntity config) {
        // The parsed config goes to the shared KmlDownloadQueue, which decides what to fetch.
        KmlDownloadQueue.getDefault().setConfigEntity(config);
    }

    public static String getEventName() {
        if (isMultiEvent()) {
            return MultiEventManager.getCurrentEventName();
        } else {
            return Configuration.getEventName(EventApp.getApplication());
        }
    }

    public static boolean hasPeopleModule() {
        return hasModule(Module.MY_FAVORITE);
    }

    /**
     * True only when a live bar from a new Configuration has a Module target whose name equals
     * className, ignoring case. A null or empty className, or no live bars, gives false.
     */
    public static boolean hasModule(String className) {

        if (TextUtils.isEmpty(className)) {
            return false;
        }

        Configuration configuration = new Configuration(EventApp.getApplication());
        List<LiveBar> liveBars = configuration.getLiveBars();

        if (liveBars == null || liveBars.isEmpty()) {
            return false;
        }

        for (LiveBar liveBar : liveBars) {
            if (liveBar == null) {
                continue;
            }
            Object targetObj = liveBar.getTarget();

            if (targetObj == null) {
                continue;
            }
            if (!(targetObj instanceof Module)) {
                continue;
            }
            Module module = (Module) targetObj;
            if (className.equalsIgnoreCase(module.getName())) {
                return true;
            }
        }
        return false;
    }

    // Load the config from the service, falling back to the locally saved one
    public static Observable<AppConfigEntity> loadAppConfig() {
        // concat with first takes the server's config, saving it on the way, when the request
        // emits. A failure becomes empty, so the stored config is used instead.
        // Observable.just(getAppConfig()) reads the stored value when this method runs, before the
        // request completes.
        return Observable.concat(
                EventService.getAppConfig("com.pelvivio.endurance.experience")
                        .doOnNext(entity -> saveAppConfig(entity))
                        .onErrorResumeNext(Observable.empty()),
                Observable.just(getAppConfig()))
                .first()
                .doOnNext(entity -> downloadResources(entity));
    }

    private static Preference<AppConfigEntity> getAppConfigPref() {
        // The entity is stored as JSON under KEY_APP_CONFIG through a Gson adapter.
        return RxPreferenceUtils.getCommonRxSharedPreferences().getObject(
                KEY_APP_CONFIG,
                new RxPreferenceUtils.GsonAdapter(AppConfigEntity.class));
    }

    /**
     * Whichever config won in loadAppConfig supplies the splash screen URL, which is fetched into
     * a local file named "splash.png".
     */
    private static void downloadResources(AppConfigEntity appConfigEntity) {
        if (appConfigEntity == null) {
            return;
        }
        FileManager.downloadFileByUrl(appConfigEntity.getSplashScreen(), "splash.png");
    }

    private static void saveAppConfig(AppConfigEntity appConfigEntity) {
        getAppConfigPref().set(appConfigEntity);
    }

    public static AppConfigEntity getAppConfig() {
        return getAppConfigPref().get();
    }

    /**
     * TPS is the fallback engine in loadTrackDataEngine. Unknown is returned only when the source
     * names it.
     */
    public enum TrackDataEngine {
        TPS, GPS, Unknown
    }
}
