package com.pelvivio.endurance.spectatorapp;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import pelvirel.app.EventAndroidApp;
import pelvirel.iconify.IconifyFactory;

import arch.component.files.FileContext;
import arch.component.logger.MobileLog;

import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.features.analysis.AnalysisReport;
import com.pelvivio.endurance.spectatorapp.model.event.LanguageManager;
import com.pelvivio.endurance.spectatorapp.model.event.VREventRaceService;
import com.pelvivio.endurance.spectatorapp.model.event.VRSubmitService;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.DebugActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import event.module.base.map.MapApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.danlew.android.joda.JodaTimeAndroid;

import tile.virtualrun.VirtualRunTile;
import tile.virtualrun.view.run.RunActivity;

public class EventApp extends EventAndroidApp {
    private static EventApp sInstance;
    /**
     * Static and shared across the process; entries accumulate for the app's lifetime and are
     * never removed.
     */
    private static Map<String, List<DebugActivity.LogItem>> mLogMap = new ArrayMap<>();
    private BuildConfigure mBuildConfigure;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: the init steps below and anything they start may already ask for it.
        sInstance = this;
        // Logging is set up before anything else so that later init failures can be logged.
        MobileLog.init(this, "event_app", false, EventAppLoggerFileConfig.newInstance());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        //global filesDir (getFilesDir() and getCacheDir())
        FileContext.init(this);
        MapApplication.initApplication(this);
        VirtualRunTile.init(this, RunActivity.class, HomeActivity.class, new VRSubmitService(),
                new VREventRaceService());
        // A failure in any step here skips all the steps after it, but onCreate still continues.
        try {
            IconifyFactory.init();
            initBuildConfigure();
            LanguageManager.setFromPreference(this);

            FacebookSdk.sdkInitialize(this);
            JodaTimeAndroid.init(this);
            // resends the metrics kept after failed posts, now and every 100 s
            AnalysisReport.sharedInstance().checkLocalReports();

        } catch (Exception e) {
            MobileLog.e(EventApp.class, "application error: ", e);
        }

        // Runs outside the try so that log collection is registered even when init fails.
        registerLogEvent();
    }

    public static EventApp getApplication() {
        return sInstance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageManager.setFromPreference(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        try {
            // If applying the language throws, super.attachBaseContext is skipped and the base
            // context is never attached.
            super.attachBaseContext(LanguageManager.setFromPreference(base));
        } catch (RuntimeException e) {
            // failures while applying the stored language are ignored
        }
    }

    private void initBuildConfigure() {
        mBuildConfigure = new BuildConfigure();
        Resources resources = getResources();
        ServerConfigureManager.getInstance().initServerConfig(this, mBuildConfigure, resources);
    }

    public BuildConfigure getBuildConfig() {
        return mBuildConfigure;
    }

    private void registerLogEvent() {
        RxBus.receive(DebugActivity.LogEvent.class).subscribe(logEvent -> {
            if (logEvent == null) {
                return;
            }
            String logKey = logEvent.getLogKey();
            if (TextUtils.isEmpty(logKey)) {
                return;
            }

            // Items are kept per athlete id, the key getLogList is asked by. For an id that
            // exists, the old list is copied before appending, so a list already handed out by
            // getLogList is not changed.
            for (DebugActivity.LogItem item : logEvent.getLogList()) {
                List<DebugActivity.LogItem> list = mLogMap.get(item.getId());
                List<DebugActivity.LogItem> logItemList = list == null ? new ArrayList<>() : new ArrayList<>(list);
                logItemList.add(item);
                mLogMap.put(item.getId(), logItemList);
            }
        });
    }

    public List<DebugActivity.LogItem> getLogList(String athleteId) {
        if (!TextUtils.isEmpty(athleteId) && mLogMap.containsKey(athleteId)) {
            return mLogMap.get(athleteId);
        }
        // Returns a fresh empty list for an empty or unknown id, never null.
        return new ArrayList<>();
    }
}
