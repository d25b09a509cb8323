/*
 * Loads the event configuration at start-up and then runs the follow-up steps that depend on it,
 * as a process-wide singleton. initConfig stores the context, creates the ConfigurationManager and
 * the Rx observers, and then combines a download of the current event's config with the app
 * config. Once the app config arrives, onLoadConfigComplete downloads the splash image and KML,
 * registers device and language, checks event expiry, notifies the registered listener and checks
 * the participant. mEventConfig is the shared state: server results replace it, and failed server
 * loads fall back to locally stored config. Only one ApplicationConfigLoaderListener is held at a
 * time.
 */
package com.pelvivio.endurance.spectatorapp.model.applicationConfig;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.event.ActivePassportManager;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventResourceManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.event.FileManager;
import com.pelvivio.endurance.spectatorapp.model.event.LanguageManager;
import com.pelvivio.endurance.spectatorapp.model.event.MultiEventManager;
import com.pelvivio.endurance.spectatorapp.model.event.RalnevanManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.AppConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.VersionConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.RalnevanResult;
import com.pelvivio.endurance.spectatorapp.model.services.LanguageRegisterService;
import com.pelvivio.endurance.spectatorapp.model.services.ParticipantSyncService;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.rx.RetryObserver;
import com.f2prateek.rx.preferences.Preference;

import rx.Observable;
import rx.Observer;

public class ApplicationConfigManager {

    public static final String DEFAULT_SPLASH_IMAGE = "splash.png";

    private static final String KEY_CONFIG_SETUP_COMPLETE = "key_config_setup_complete";

    private static final String HTTP = "http";

    private static final String TAG = ApplicationConfigManager.class.getSimpleName();

    /**
     * Created on first getInstance call; the synchronized getter keeps two threads from creating
     * separate instances.
     */
    private static ApplicationConfigManager sInstance;

    private Context mContext;

    /**
     * Current event config used by the splash and KML downloads and handed to the listener. It may
     * still be null when those steps run, and they guard against that.
     */
    private ConfigEntity mEventConfig;

    private ConfigurationManager mConfigManager;

    private Observer<Void> mDeviceRegisterObserver;

    private Observer<VersionConfigEntity> mConfigDownloadObserver;

    private Observer<ConfigEntity> mMultiConfigDownloadObserver;

    private Observer<RalnevanResult> mRalnevanRegisterObserver;

    private ApplicationConfigLoaderListener mConfigLoaderListener;

    /**
     * Set to true by registerDevice when a stored GCM token exists and read by the device-register
     * observer and registerRalnevan. Nothing shown resets it to false.
     */
    private boolean isGcmTokenExist;

    private boolean isLanguageExist;

    public static synchronized ApplicationConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationConfigManager();
        }

        return sInstance;
    }

    /**
     * Order matters: mConfigManager and the observers must exist before setupEvent, because the
     * completion chain uses mDeviceRegisterObserver and saveConfig uses mConfigManager.
     */
    public void initConfig(Context context) {
        mContext = context;

        setupManagers();
        setupObservers();
        setupEvent();
    }

    private Observable<ConfigEntity> setupConfigResources() {
        // unsafeCreate defers the work until subscription, and any exception thrown synchronously
        // during setup is delivered as onError.
        return Observable.unsafeCreate(subscriber -> {
            try {
                // initialize event related objects
                final ApplicationConfigLoaderListener configListener = eventConfig -> {
                    subscriber.onNext(eventConfig);
                    subscriber.onCompleted();
                    unRegisterConfigLoadListener(mConfigLoaderListener);
                };
                // registerConfigLoadListener calls the listener immediately with the current
                // mEventConfig. The subscriber therefore receives onNext and onCompleted before
                // initConfig is started.
                registerConfigLoadListener(configListener);

                initConfig(EventApp.getApplication());

            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }

    private void setupObservers() {
        // On a retryable error the same observer is subscribed to a fresh DeviceManager.register
        // call and commitRetry is then called. Non-retryable errors are only logged.
        mDeviceRegisterObserver = new RetryObserver<Void>() {

            @Override
            public void onCompleted() {
                Log.d(TAG, "device registered complete");
            }

            @Override
            public void onError(Throwable e) {
                if (canRetry(e)) {
                    Log.d(TAG, "retry when error, device registered error: ", e);
                    DeviceManager.register(mContext).subscribe(mDeviceRegisterObserver);
                    commitRetry();
                } else {
                    Log.d(TAG, "don't retry, device registered error: ", e);
                }
            }

            @Override
            public void onNext(Void result) {
                // Data sync starts on every successful registration. The registered flags are then
                // set only for the parts that were actually present when registerDevice ran.
                syncData();

                // if token exist, after register device to server, we assume that is registered both token and language code which is the same
                if (isGcmTokenExist) {
                    DeviceManager.setDeviceRegistered(mContext, true);
                }

                if (isLanguageExist) {
                    LanguageManager.setLanguageRegistered(true);
                }
            }
        };

        mConfigDownloadObserver = new Observer<VersionConfigEntity>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any download failure falls back to stored config, or to whatever config is
                // already loaded.
                loadConfigFromLocalResource();
            }

            @Override
            public void onNext(VersionConfigEntity config) {
                // The whole versioned entity is persisted, while only its inner ConfigEntity
                // continues into the completion path.
                saveConfig(config);

                onLoadServerConfigComplete(config.getConfig());
            }
        };

        mMultiConfigDownloadObserver = new Observer<com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity>() {

            @Override
            public void onCompleted() {

            }

            // Multi-event load errors are swallowed, leaving mEventConfig and the completion chain
            // untouched.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ConfigEntity config) {
                onLoadServerMultiConfigComplete(config);
            }
        };

        mRalnevanRegisterObserver = new Observer<RalnevanResult>() {

            @Override
            public void onCompleted() {
                Log.d(TAG, "ralnevan registered complete");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "ralnevan registered error: ", e);
            }

            @Override
            public void onNext(RalnevanResult result) {
                String ralnevanId = result.getXid();

                // An empty id leaves RalnevanManager unchanged, so registration counts as done
                // only when the server returned an id.
                if (!TextUtils.isEmpty(ralnevanId)) {
                    RalnevanManager.setRalnevanId(ralnevanId);
                    RalnevanManager.setRalnevanRegistered(true);
                }
            }
        };
    }

    private void setupManagers() {
        mConfigManager = new ConfigurationManager(mContext);
    }

    private void saveConfig(VersionConfigEntity config) {
        mConfigManager.saveConfig(config);
    }

    private void loadConfigFromServer() {
        ConfigurationManager.loadServerConfig(mContext).subscribe(mConfigDownloadObserver);
    }

    /**
     * Also refreshes the course map bounds after loading, so they match the locally loaded config.
     */
    private void loadConfigFromStorage() {
        mEventConfig = ConfigurationManager.loadLocalConfig(mContext);
        CourseMapManager.syncCourseMapBounds();
    }

    private void setupEvent() {
        setupAppConfig();
    }

    private void setupAppConfig() {
        // combineLatest fires once both sources have emitted, and only the app config is passed
        // on. The event config is loaded for its side effects, saving and KML download, in
        // downloadConfigById.
        Observable.combineLatest(
                loadEventConfig(),
                ConfigurationManager.loadAppConfig(),
                (config, appConfig) -> appConfig
        ).subscribe(this::onLoadAppConfigComplete, e -> Log.d(TAG, "setup app config err", e));

    }

    private Observable<VersionConfigEntity> loadEventConfig() {
        final long eventId = MultiEventManager.getCurrentEventId();
        // -1 means no current event. Emitting a single null item still lets combineLatest fire, so
        // the app config is not blocked.
        if (eventId == -1L) {
            return Observable.just(null);
        }

        return downloadConfigById(eventId);
    }

    private Observable<VersionConfigEntity> downloadConfigById(final long eventId) {
        final String version = ConfigurationManager.loadConfigVersion(EventApp.getApplication());
        // The locally stored config version is sent with the id. Errors become a null item instead
        // of an error, so a failed download does not stop setupAppConfig.
        return EventService.getConfig(String.valueOf(eventId), version)
                .onErrorReturn(throwable -> null)
                .doOnNext(versionConfigEntity -> {
                    Log.v("EventConfig", "ApplicationConfigManager.downloadConfigById callback of service/getConfig?eventId=" + eventId + "&version=" + version);

                    // Skips the null produced by onErrorReturn, so nothing is saved or downloaded
                    // after a failure.
                    if (versionConfigEntity == null) {
                        return;
                    }

                    final ConfigurationManager configManager = new ConfigurationManager(EventApp.getApplication());
                    configManager.saveConfig(versionConfigEntity);
                    EventResourceManager.downloadKml(versionConfigEntity.getConfig());
                });
    }

    private void setupMultiEvent() {
        MultiEventManager.loadMultiEventConfig().subscribe(mMultiConfigDownloadObserver);
    }

    private void setupSingleEvent() {
        final long configEventId;
        int eventConfigId = ServerConfigureManager.getInstance().getServerConfigure().getEventId();
        String configIdStr = mContext.getString(eventConfigId);

        // A resource value such as "1234" becomes event 1234, while "abc" gives -1 and the locally
        // stored config is used instead.
        if (TextUtils.isDigitsOnly(configIdStr)) {
            configEventId = Long.valueOf(configIdStr);
        } else {
            configEventId = -1L;
        }

        if (configEventId == -1L) {
            loadConfigFromLocalResource();
        } else {
            long customEventId = ConfigurationManager.loadCustomEventId(mContext);

            // A saved custom event id takes priority. Otherwise the built-in id is saved only when
            // it differs from the stored event id, avoiding a redundant write.
            if (customEventId == -1L) {
                if (configEventId != StorageUtils.getEventId(mContext)) {
                    ConfigurationManager.saveEventId(mContext, configEventId);
                }
            } else {
                ConfigurationManager.saveEventId(mContext, customEventId);
            }

            loadConfigFromServer();
        }
    }

    /**
     * A null server config is treated like a failed download and falls back to local config.
     */
    public void onLoadServerConfigComplete(ConfigEntity config) {
        if (config != null) {
            mEventConfig = config;
            onLoadConfigComplete();
        } else {
            loadConfigFromLocalResource();
        }
    }

    /**
     * Unlike the single-event path, a null here does nothing, with no local fallback.
     */
    public void onLoadServerMultiConfigComplete(ConfigEntity config) {
        if (config != null) {
            mEventConfig = config;
            onLoadConfigComplete();
        }
    }

    /**
     * Null app config stops the chain, so none of the downloads, registrations or listener
     * notification happen.
     */
    public void onLoadAppConfigComplete(AppConfigEntity appConfig) {
        if (appConfig == null) {
            return;
        }
        onLoadConfigComplete();
    }

    /**
     * Splash and KML downloads read mEventConfig first. The listener is notified before the
     * participant check runs.
     */
    private void onLoadConfigComplete() {
        downloadSplashImage();
        downloadResource();
        registerDevice();
        registerLanguage();
        EventManager.checkEventExpiration();
        notifyConfigComplete();
        ActivePassportManager.checkParticipantIfNeed(mContext);
    }

    /**
     * Records whether a token and language code are present before registering, because the
     * register observer's onNext decides which registered flags to set from them. An already
     * registered device only syncs data.
     */
    private void registerDevice() {
        final String token = DeviceManager.loadGcmToken(mContext);
        if (!TextUtils.isEmpty(token)) {
            isGcmTokenExist = true;
        }

        final String locale = LanguageManager.loadServerLanguageCode(mContext);
        if (!TextUtils.isEmpty(locale)) {
            isLanguageExist = true;
        }

        // if device has been registered, then app will sync all data from server
        if (!DeviceManager.isDeviceRegistered(mContext)) {
            DeviceManager.register(mContext).subscribe(mDeviceRegisterObserver);
        } else {
            syncData();
        }
    }

    /**
     * Starts LanguageRegisterService only while the language is not yet registered.
     */
    private void registerLanguage() {
        if (!LanguageManager.isLanguageRegistered()) {
            mContext.startService(new Intent(mContext, LanguageRegisterService.class));
        }
    }

    private void syncData() {
        syncParticipants();
        syncMyLocation();
    }

    private void downloadSplashImage() {
        ConfigEntity.ThemeEntity theme = mEventConfig != null ? mEventConfig.getTheme() : null;

        if (theme != null) {
            FileManager.downloadFileByUrl(theme.getSplashScreen(), DEFAULT_SPLASH_IMAGE);
        }
    }

    private void downloadResource() {
        EventResourceManager.downloadKml(mEventConfig);
    }

    private void registerRalnevan() {
        // An empty or missing key in the event config falls back to the ralnevan_app_key string
        // resource. Registration is attempted only when a GCM token exists and Ralnevan is not yet
        // registered.
        String keyGcm = mEventConfig != null && mEventConfig.getRalnevan() != null ? mEventConfig.getRalnevan().getKey_GCM() : "";
        String appKey = TextUtils.isEmpty(keyGcm) ? mContext.getString(R.string.ralnevan_app_key) : keyGcm;

        RalnevanManager.setNotificationIcon(mContext, R.drawable.default_notification);
        RalnevanManager.setAppKey(appKey);

        if (isGcmTokenExist && !RalnevanManager.isRalnevanRegistered()) {
            RalnevanManager.registerRalnevan(mContext).subscribe(mRalnevanRegisterObserver);
        }
    }

    private void notifyConfigComplete() {
        // The persisted "setup complete" flag is set only when the network is available, so an
        // offline run leaves it false and checkConigResources may repeat setup later.
        if (DeviceManager.isNetworkAvailable()) {
            setConfigSetupComplete(true);
        }

        if (mConfigLoaderListener != null) {
            mConfigLoaderListener.onLoadConfigComplete(mEventConfig);
        }
    }

    /**
     * Storage is read only when nothing is loaded yet, so a config obtained earlier is kept. The
     * completion chain runs either way.
     */
    private void loadConfigFromLocalResource() {
        if (mEventConfig == null) {
            loadConfigFromStorage();
        }

        onLoadConfigComplete();
    }

    public void registerConfigLoadListener(ApplicationConfigLoaderListener configLoaderListener) {
        // Registered before the first call, so a listener that unregisters itself there finds itself.
        mConfigLoaderListener = configLoaderListener;
        configLoaderListener.onLoadConfigComplete(mEventConfig);
    }

    /**
     * Clears the field only if the given listener is the one currently held; any other listener is
     * left in place.
     */
    public void unRegisterConfigLoadListener(ApplicationConfigLoaderListener configLoaderListener) {
        if (configLoaderListener.equals(mConfigLoaderListener)) {
            mConfigLoaderListener = null;
        }
    }

    private void syncParticipants() {
        mContext.startService(new Intent(mContext, ParticipantSyncService.class));
    }

    private void syncMyLocation() {
        DeviceManager.startUploadLocationService(mContext);
    }

    private Preference<Boolean> getConfigSetupCompletePref() {
        return RxPreferenceUtils.getCommonRxSharedPreferences()
                .getBoolean(KEY_CONFIG_SETUP_COMPLETE);
    }

    private boolean isConfigSetupComplete() {
        // A missing preference value counts as not complete.
        Boolean isSetupComplete = getConfigSetupCompletePref().get();
        return isSetupComplete != null && isSetupComplete;
    }

    private void setConfigSetupComplete(boolean isSetoupComplete) {
        getConfigSetupCompletePref().set(isSetoupComplete);
    }

    /**
     * Runs setup again only when it has not completed before and the network is available. The
     * LogSubscriber receives the result.
     */
    public void checkConigResources() {
        if (isConfigSetupComplete() || !DeviceManager.isNetworkAvailable()) {
            return;
        }

        setupConfigResources()
                .subscribe(new LogSubscriber(TAG));
    }

    public interface ApplicationConfigLoaderListener {

        void onLoadConfigComplete(ConfigEntity config);
    }
}
