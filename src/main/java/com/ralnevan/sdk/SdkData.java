/*
 * Stores and reads the SDK's persistent settings and identifiers through static accessors. Each
 * accessor pair works on one string key and supplies a fallback when nothing has been stored.
 * Values go through the getString/setString, getBoolean, getInt and getLong helpers inherited from
 * Preferences, with the caller's Context passed on. The logging methods also push the stored
 * configuration into Logger, always resolving the log file name through initLoggingFile before
 * calling Logger.setLogLevel. The nested url class holds server base addresses and endpoint paths.
 */
package com.ralnevan.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ralnevan.sdk.api.RalnevanLocation;
import com.ralnevan.sdk.util.Logger;
import com.ralnevan.sdk.util.Logger.LogLevel;

/**
 * This class provides access to the Ralnevan data leveraging the android preferences
 */

public class SdkData extends Preferences {
    
    /**
     * SDK Version
     */
    public static final String SDK_VERSION_NAME = "2.6.7.4";
    /**
     * Metrics interval 20 Minutes
     */
    private static final long DEFAULT_METRICS_INTERVAL                  = (long)    (1000 * 60 * 20);
    /**
     * Default location timeout: 1000 * 60 * 5 = 300,000 ms (5 minutes); the product is computed in
     * int and then cast to long, which stays exact at these sizes.
     */
    public static final long  DEFAULT_LOC_TIMEOUT                       = (long)    (1000 * 60 * 5); 
    /**
     * 1000 * 60 * 15 = 900,000 ms, the same 15 minutes that DEFAULT_LOC_INTERVAL_IN_MINUTES gives
     * as a count, so the two must be changed together to stay consistent.
     */
    public static final long  DEFAULT_LOC_INTERVAL                      = (long)    (1000 * 60 * 15); 
    public static final int   DEFAULT_LOC_INTERVAL_IN_MINUTES           = (int)    (15); 
    /**
     * Fallbacks used by isLogging, isLogToFile and getLogLevel until configureLogging or the
     * individual setters store other values.
     */
    public static final boolean DEFAULT_LOGGING                         =         false;
    public static final boolean DEFAULT_LOG_TO_FILE                            = false;
    public static final Logger.LogLevel DEFAULT_LOG_LEVEL                      = Logger.LogLevel.info;
    
    public static final int INTERNAL_ERROR_1001 = 1001;
    public static final int INTERNAL_ERROR_1002 = 1002;
    
    /**
     * SERVER_URL is the fallback for getEndpointBaseUrl and TWO_PLUS_BASE_URL for
     * getEndpointBaseUrl2Plus; the three *_TWO_PLUS_BASE_URL fields are not final, so the fallback
     * is whatever TWO_PLUS_BASE_URL holds at call time.
     */
    public static class url {
        public static String EU_TWO_PLUS_BASE_URL = "https://euapi.vendor.example/service/2.5";
        public static String QA_TWO_PLUS_BASE_URL = "http://qaapi.vendor.example/service/2.5";
        public static String TWO_PLUS_BASE_URL = "https://api.vendor.example/service/2.5";
        public static final String SERVER_URL = "https://sdk.api.vendor.example";
        public static final String QA_SERVER_URL = "http://qasdk.api.vendor.example";
        public static final String EU_SERVER_URL = "https://euapi.vendor.example";
        
        public static final String REGISTRATION_URL = "/2.0/users/register";
        public static final String UPDATE_URL = "/2.0/users/";
        public static final String LOCATION_URL = "/2.0/location/";
        public static final String METRICS_URL = "/2.0/metrics/user/";
        public static final String TAGGING_URL = "/2.0/tags/";
        public static final String RICH_NOTIFICATION_DETAILS_URL = "/2.0/rn/";
    }
    
    /**
     * Application ID or AppKey is unique to the application.
     */
    private static final String APP_KEY = "APP_KEY";

    
    private static final String OLD_APPKEY_FOR_TAGS = "OldAppKeyForTags"; 
    /**
     * Old Application ID or AppKey is the value of the appKey before the app has been updated
     */
    private static String OLD_APP_KEY = "oldAppKey";
    
    /**
     * RalnevanID is the unique ID for a user.
     */
    private static final String XID = "xid";
    
    private static final String OLD_XID_FOR_TAGS = "OldXIDForTags"; 
    
    /**
     * The registration id of the device.
     */
    private static final String REGISTERATION_ID = "REGISTERATION_ID";
    
    
    /**
     * Signals users first time opening the app.
     */
    private static final String APP_OPENED = "APP_OPENED";
    
    /**
     * Server url without service name
     */
    private static final String ENDPOINT_BASE_URL = "endpointBaseUrl";
    
    /**
     * Server url without service name
     */
    private static final String ENDPOINT_BASE_URL_2_PLUS = "endpointBaseUrl2Plus";
    
    /**
     * Sender id used by C2DM service
     */
    private static final String SENDER_ID = "SENDER_ID";
    
    /**
     * SDK version
     */
    private static final String LAST_UPDATED_SDK_VER = "lastUpdatedSDKVer";
    
    /**
     * Unlike LAST_UPDATED_SDK_VER this key has no version fallback, so getRegisteredSdkVer returns
     * null until a version is stored.
     */
    private static final String REGISTERED_SDK_VER = "registeredSdkVer";
    /**
     * devices api level at the last update
     */
    private static final String LAST_UPDATED_OS_VER = "lastUpdatedOSVer";
    
    /**
     * A flag that indicates if notifications are enabled.
     */
    private static final String ENABLE_NOTIF = "ENABLE_NOTIF";
    
    /**
     * A flag that indicates if the application should display default notification 
     * in case a push is received while the application is not running
     */
    private static final String ENABLE_SDK_DEF_NOTIF = "ENABLE_SDK_DEF_NOTIF";
    
    private static final String NOTIF_ICON = "NOTIF_ICON";
    
    /**
     * List of regions that the device is inside
     */
    private static final String CURRENT_REGIONS = "currentRegions";
    
    private static final String LOCATION_TIMEOUT = "LOCATION_TIMEOUT";
    
    private static final String LOCATION_INTERVAL = "LOCATION_INTERVAL";
    
    /**
     * if false then there are no repetitive location update
     * 
     */
    private static final String LOC_REPEATING_UPDATE = "locRepeatingUpdate";
    
    private static final String IBEACON_UUID_PREF = "IBEACON_UUID";
    
    private static final String LOGGING = "logging";
    private static final String LOG_LEVEL = "logLevel";
    private static final String LOG_TO_FILE = "logToFile";
    private static final String GEOFENCING_ENABLED = "geofencingEnabled";
    /**
     * The mechanism for updating the location  either one of the following
     * 1) gps - GPS chip for a location 
     * 2) network - CellId / wifiId
     * 3) gps+network 
     * default gps+network
     */
    private static final String LOCATION_UPDATE_PROVIDER_TYPE = "locationUpdateProviderType";
    
    /**
     * best for accuracy
     */
    private static final String LOCATION_UPDATE_RETRIEVAL_POLICY = "locationUpdateRetrievalPolicy";
    
    
    /**
     * The time to allow for the location retrieval policy to pick the best location before closing the operation.
     * default 25 seconds
     */
    private static final String LOCATION_UPDATE_TIMEOUT_IN_SECS = "locationUpdateTimeoutInSecs";
    
    private static final String LOG_FILE_NAME = "logFileName";
    
    /**
     * Returns true until setAppOpenFirstTime stores false, because the fallback for an absent key
     * is true.
     */
    public static boolean isAppOpenFirstTime(Context context) {
        return getBoolean(context, APP_OPENED, true);
    }
    
    public static void setAppOpenFirstTime(Context context, boolean flag) {
        setBoolean(context, APP_OPENED, flag);
    }
    
    /**
     * Null means no user id has been stored, which callers can tell apart from the registration
     * id, app key and sender id, whose getters return an empty string instead.
     */
    public static String getXid(Context context) {
        return getString(context, XID, null);
    }
    
    public static void setXid(Context context, String xid) {
        setString(context, XID, xid);
    }
    
    public static String getRegistrationId(Context context) {
        return getString(context, REGISTERATION_ID, "");
    }
    
    public static void setRegistrationId(Context context, String regId) {
        setString(context, REGISTERATION_ID, regId);
    }
    
    public static String getAppKey(Context context) {
        return getString(context, APP_KEY, "");
    }
    
    public static void setAppKey(Context context, String appKey) {
        setString(context, APP_KEY, appKey);
    }
    
    public static String getOldAppKey(Context context) {
        return getString(context, OLD_APP_KEY, null);
    }
    
    public static void setOldAppKey(Context context, String appKey) {
        setString(context, OLD_APP_KEY, appKey);
    }
    
    /**
     * Falls back to url.SERVER_URL, so a stored value overrides the default server only once it
     * has been set.
     */
    public static String getEndpointBaseUrl(Context context) {
        return getString(context, ENDPOINT_BASE_URL, url.SERVER_URL);
    }
    
    public static void setEndpointBaseUrl(Context context, String url) {
        setString(context, ENDPOINT_BASE_URL, url);
    }
    
    public static String getEndpointBaseUrl2Plus(Context context) {
        return getString(context, ENDPOINT_BASE_URL_2_PLUS, url.TWO_PLUS_BASE_URL);
    }
    
    public static void setEndpointBaseUrl2Plus(Context context, String url) {
        setString(context, ENDPOINT_BASE_URL_2_PLUS, url);
    }
    
    public static String getSenderId(Context context) {
        return getString(context, SENDER_ID, "");
    }
    
    public static void setSenderId(Context context, String senderId) {
        setString(context, SENDER_ID, senderId);
    }
    
    /**
     * With nothing stored this returns the current SDK_VERSION_NAME, so comparing the result with
     * SDK_VERSION_NAME shows no version change on a first run.
     */
    public static String getLastUpdatedSDKVer(Context context) {
        return getString(context, LAST_UPDATED_SDK_VER, SDK_VERSION_NAME);
    }
    
    public static void setLastUpdatedSDKVer(Context context, String ver) {
        setString(context, LAST_UPDATED_SDK_VER, ver);
    }
    
    /**
     * Same pattern with the device's current API level, Build.VERSION.SDK_INT, as the fallback, so
     * an unset value matches the running OS.
     */
    public static int getLastUpdatedOSVer(Context context) {
        return getInt(context, LAST_UPDATED_OS_VER, Build.VERSION.SDK_INT);
    }
    
    public static void setLastUpdatedOSVer(Context context, int ver) {
        setInt(context, LAST_UPDATED_OS_VER, ver);
    }
    
    public static String getRegisteredSdkVer(Context context) {
        return getString(context, REGISTERED_SDK_VER, null);
    }
    
    public static void setRegisteredSdkVer(Context context, String ver) {
        setString(context, REGISTERED_SDK_VER, ver);
    }
    
    /**
     * Notifications, like the default notification, count as enabled until explicitly turned off.
     */
    public static boolean isNotificationEnabled(Context context) {
        return getBoolean(context, ENABLE_NOTIF, true);
    }   
    
    public static void enableNotification(Context context, boolean flag) {
        setBoolean(context, ENABLE_NOTIF, flag);
    }
    
    public static void enableDefaultNotification(Context context, boolean flag) {
        setBoolean(context, ENABLE_SDK_DEF_NOTIF, flag);
    }
    
    public static boolean isDefaultNotificationEnabled(Context context) {
        return getBoolean(context, ENABLE_SDK_DEF_NOTIF, true);
    }
    
    /**
     * Not stored and without a setter: it always returns 1000 * 60 * 20 = 1,200,000 ms, that is 20
     * minutes.
     */
    public static final long getMetricsInterval() {
        return DEFAULT_METRICS_INTERVAL;
    }
    
    /**
     * Get the List of device location regions
     */
    public static String getCurrentRegions(Context context) {
        // Regions are kept as a single string, and null means none have been stored.
        return getString(context, CURRENT_REGIONS, null);
    }
    
    /**
     * * Set the List of device location regions
     */
    public static void setCurrentRegions(Context context, String regions) {
        setString(context, CURRENT_REGIONS, regions);
    }
    
    /**
     * @deprecated
     */
    @Deprecated
    public static int getNotifIcon(Context context) {
        // Falls back to the platform's default application icon resource when no icon id has been
        // stored.
        return getInt(context, NOTIF_ICON, android.R.drawable.sym_def_app_icon);
    }
    
    /**
     * @deprecated
     */
    @Deprecated
    public static void setNotifIcon(int resId, Context context) {
        setInt(context, NOTIF_ICON, resId);
    }
    
    public static long getLocationTimeOut(Context context) {
        // Milliseconds, defaulting to DEFAULT_LOC_TIMEOUT, 300,000 ms.
        return getLong(context, LOCATION_TIMEOUT, SdkData.DEFAULT_LOC_TIMEOUT);
    }
    
    /**
     * Unlike most setters here, the location timeout and interval setters and
     * enableLocRepetitiveUpdate take the value first and the Context last.
     */
    public static void setLocationTimeOut(long locationTimeOut, Context context) {
        setLong(context, LOCATION_TIMEOUT, locationTimeOut);
    }
    
    public static long getLocationInterval(Context context) {
        // Milliseconds, defaulting to DEFAULT_LOC_INTERVAL, 900,000 ms.
        return getLong(context, LOCATION_INTERVAL, SdkData.DEFAULT_LOC_INTERVAL);
    }
    
    public static void setLocationInterval(long locationInterval, Context context) {
        setLong(context, LOCATION_INTERVAL, locationInterval);
    }

    public static void enableLocRepetitiveUpdate(boolean enable, Context context) {
        setBoolean(context, LOC_REPEATING_UPDATE, enable);
    }
    
    public static boolean isRepetitiveLocUpdateEnabled(Context context) {
        // Off unless enabled; SdkManifestVerifier logs its missing location permission warning
        // only when this returns true.
        return getBoolean(context, LOC_REPEATING_UPDATE, false);
    }
    
    public static void setIBeaconUUID(Context context, String uuid) {
        setString(context, IBEACON_UUID_PREF, uuid);
    }

    public static String getIBeaconUUID(Context context) {
        // Returns the literal text UUID, not a real UUID, when none has been stored.
        return getString(context, IBEACON_UUID_PREF, "UUID");
    }
    
    /**
     * Reads Settings.Secure.ANDROID_ID from the system on every call; nothing is kept under a
     * preference key.
     */
    public static String getDeviceId(Context context) {
        ContentResolver cr = context.getContentResolver();
        String androidID = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        return androidID;
    }

    public static boolean isLogging(Context context) {
        return getBoolean(context, LOGGING, DEFAULT_LOGGING);
    }
    
    /**
     * Reuses the log file name saved by an earlier call; only when none is stored does Logger
     * create a new one, and that name is saved so later runs keep writing to the same file.
     */
    private static void initLoggingFile(Context context) {
        String logFileName = getLogFileName(context);
        if (logFileName == null) {
            logFileName = Logger.initCurrentLoggingFile(context.getPackageName());
            setLogFileName(context, logFileName);
        } else {
            Logger.setCurrentLoggingFile(logFileName);
        }
    }

    /**
     * Resolves the log file first, then applies the stored logging flag, level and file setting to
     * Logger.
     */
    public static void applyLoggingConfiguration(Context context) {
        initLoggingFile(context);
        Logger.setLogLevel(isLogging(context), getLogLevel(context), isLogToFile(context));
    }
    
    /**
     * Persists the given settings and then applies them; a null logLevel leaves the stored level
     * unchanged, but Logger.setLogLevel still receives the null as passed.
     */
    public static void configureLogging(Context context, boolean logging, LogLevel logLevel, boolean logToFile) {
        initLoggingFile(context);
        setLogging(context, logging);
        if (logLevel != null)
        {
            setLogLevel(context, logLevel);
        }
        setLogToFile(context, logToFile);
        Logger.setLogLevel(logging, logLevel, logToFile);
    }
    
    public static void setLogging(Context context, boolean logging) {
        setBoolean(context, LOGGING, logging);
    }
    
    
    /**
     * LogLevel.valueOf needs the stored text to match a constant name exactly; setLogLevel stores
     * name(), so values written here round-trip, while any other text makes valueOf throw
     * IllegalArgumentException.
     */
    public static LogLevel getLogLevel(Context context) {
        String logLevelStr = getString(context, LOG_LEVEL, DEFAULT_LOG_LEVEL.name());
        LogLevel result = LogLevel.valueOf(logLevelStr);
        return result;
    }
    
    public static void setLogLevel(Context context, LogLevel level) {
        setString(context, LOG_LEVEL, level.name());
    }
    
    public static boolean isLogToFile(Context context) {
        return getBoolean(context, LOG_TO_FILE, DEFAULT_LOG_TO_FILE);
    }
    
    public static void setLogToFile(Context context, boolean logToFile) {
        setBoolean(context, LOG_TO_FILE, logToFile);
    }
    
    public static boolean isGeofencingEnabled(Context context){
    	// Off until enabled; SdkManifestVerifier logs its geofencing warning only when this
    	// returns true.
    	return getBoolean(context, GEOFENCING_ENABLED, false);
    }
    
    public static void setGeofencingEnabled(Context context, boolean enabled){
        setBoolean(context, GEOFENCING_ENABLED, enabled);
    }
    
    public static void setLocationUpdateProviderType(Context context, String provider)  {
        setString(context, LOCATION_UPDATE_PROVIDER_TYPE, provider);
    }
    
    public static String getLocationUpdateProviderType(Context context)  {
        // Falls back to the combined GPS-and-network provider type constant when no provider has
        // been stored.
        return getString(context, LOCATION_UPDATE_PROVIDER_TYPE, RalnevanLocation.PROVIDER_TYPE_GPS_AND_NETWORK);    
    }

    public static void setLocationUpdateRetrievalPolicy(Context context, String policy)  {
        setString(context, LOCATION_UPDATE_RETRIEVAL_POLICY, policy);
    }
    
    public static String getLocationUpdateRetrievalPolicy(Context context)  {
        // Falls back to the best-result retrieval policy constant when no policy has been stored.
        return getString(context, LOCATION_UPDATE_RETRIEVAL_POLICY, RalnevanLocation.RETRIEVAL_POLICY_BEST_RESULT);
    }

    public static void setLocationUpdateTimeoutInSecs(Context context, int timeoutInSecs)  {
        setInt(context, LOCATION_UPDATE_TIMEOUT_IN_SECS, timeoutInSecs);
    }
    
    public static int getLocationUpdateTimeoutInSecs(Context context)  {
        // Seconds, unlike the millisecond values of getLocationTimeOut and getLocationInterval;
        // the fallback comes from Constants.Location.
        return getInt(context, LOCATION_UPDATE_TIMEOUT_IN_SECS, Constants.Location.DEFAULT_LOCATION_TIMEOUT_IN_SECS);    
    }
    
    public static void setLogFileName(Context context, String name) {
        setString(context, LOG_FILE_NAME, name);
    }
    
    public static String getLogFileName(Context context) {
        // Null means no log file name has been saved yet, which is the case initLoggingFile checks
        // to decide whether to create one.
        return getString(context, LOG_FILE_NAME, null);
    }

    /**
     * Null when nothing has been stored, like getOldXIDForTags.
     */
    public static String getOldAppKeyForTags(Context context) {
        return getString(context, OLD_APPKEY_FOR_TAGS, null);
    }
    
    public static void setOldAppKeyForTags(Context context,String oldAppKeyForTags) {
        setString(context, OLD_APPKEY_FOR_TAGS, oldAppKeyForTags);
    }
    
    public static String getOldXIDForTags(Context context) {
        return getString(context, OLD_XID_FOR_TAGS, null);
    }
    
    public static void setOldXIDForTags(Context context,String oldXIDForTags) {
        setString(context, OLD_XID_FOR_TAGS, oldXIDForTags);
    }
    
}
