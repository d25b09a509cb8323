/*
 * Singleton front end that turns app actions into analytics items and hands them to one
 * AnalysisImpl. Each report method resolves the role code from RoleManager, skipping the report
 * when there is none, and reads the device UUID from ConfigurationManager. It then builds the item
 * through its create factory and adds it. Tile and notification reports also take the current
 * event id from ConfigurationManager. checkLocalReports starts a timer that resends items cached
 * after failed sends.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.RoleManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class AnalysisReport {
    private static final String TAG = AnalysisReport.class.getSimpleName();
    /**
     * Seconds between passes over the cache in checkLocalReports.
     */
    private static final int RETRY_TIME = 100;

    /**
     * Every report goes through this one instance.
     */
    private final Analysis analysis = new AnalysisImpl();

    public static AnalysisReport sharedInstance() {
        return LazyLoader.SINGLETON;
    }

    /**
     * Source-only annotation naming the share targets reportShareEvent expects; nothing checks it
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SNN {
        String Facebook = "facebook";
        String Twitter = "twitter";
        String Active = "active";
    }

    /**
     * Source-only codes for reportTakePhotoEvent; the string is sent as given.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PhotoSource {
        String Screenshot = "10111";
        String Camera = "10110";
    }

    private AnalysisReport() {

    }

    public void reportOpenEvent(long eventId) {
        String role = getRole();
        if (role == null) {
            return;
        }
        AnalysisItemOpenEvent openEvent = AnalysisItemOpenEvent.create(eventId,
                role, getDeviceAppUuid());
        // Null means this open was already recorded for the event and role, per
        // AnalysisItemOpenEvent.create.
        if (openEvent == null) {
            return;
        }
        analysis.addItem(openEvent);
    }

    public void reportTakePhotoEvent(long eventId, @PhotoSource String source) {
        String role = getRole();
        if (role == null) {
            return;
        }
        AnalysisItemPhotoCaptured photoEvent = AnalysisItemPhotoCaptured
                .create(eventId, role, source, getDeviceAppUuid());
        // No null check is needed here, because this factory always returns an item.
        analysis.addItem(photoEvent);
    }

    public void reportShareEvent(long eventId, @SNN String media) {
        String role = getRole();
        if (role == null) {
            return;
        }
        AnalysisItemShareEvent photoEvent = AnalysisItemShareEvent.create(
                eventId, role, getDeviceAppUuid(), media);
        analysis.addItem(photoEvent);
    }

    public void reportCustomizeTileClick(Intent intent) {
        if (intent == null) {
            return;
        }
        // A tile click is tied to the currently stored event; with no stored event, nothing is
        // reported.
        String eventIdString = ConfigurationManager.loadEventId();
        if (TextUtils.isEmpty(eventIdString)) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // The tile id comes from the intent's ID extra; a missing or empty id ends the report.
        String itemId = bundle.getString("ID");
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        // parseLong throws NumberFormatException if the stored event id is not numeric.
        reportCustomizeTileClick(Long.parseLong(eventIdString), itemId);
    }

    private void reportCustomizeTileClick(long eventId, String tileId) {
        String role = getRole();
        if (role == null) {
            return;
        }
        AnalysisItemTileClick item = AnalysisItemTileClick.create(eventId, role,
                getDeviceAppUuid(), tileId);
        if (item == null) {
            return;
        }
        analysis.addItem(item);
    }


    public void reportNotificationClick(String messageId) {
        String role = getRole();
        if (role == null) {
            return;
        }
        String eventIdString = ConfigurationManager.loadEventId();
        if (TextUtils.isEmpty(eventIdString)) {
            return;
        }
        AnalysisItemNotificationClick item = AnalysisItemNotificationClick.create(Long.parseLong
                (eventIdString), role, getDeviceAppUuid(), messageId);
        // create returns null for an already reported message, and addItem returns early on null,
        // so nothing is sent.
        analysis.addItem(item);
    }

    private String getRole() {
        RoleManager.RoleType roleType = RoleManager.getEventRoleType();
        if (roleType == null) {
            return null;
        }
        return getRoleString(roleType);
    }

    private String getRoleString(RoleManager.RoleType roleType) {
        // Any role other than Participant maps to the spectator code 10010. These are the same
        // codes AnalysisItemOpenEvent keys its flags on.
        if (RoleManager.RoleType.Participant == roleType) {
            return "10011";
        }
        return "10010";
    }

    private String getDeviceAppUuid() {
        return ConfigurationManager.loadDeviceAppUuid();
    }

    public void checkLocalReports() {
        // Emits at once and then every 100 seconds without end. Each tick drains the cache through
        // getEvents and re-adds every item, and items that fail again are cached anew by
        // retryItem. Each call starts its own timer.
        Observable.interval(0, RETRY_TIME, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        List<AnalysisItem> items = MetricsCacheManager.getEvents();
                        // getEvents returns null when reading the cache fails, and an empty list
                        // when nothing is cached.
                        if (items == null || items.isEmpty()) {
                            return;
                        }
                        for (AnalysisItem item : items) {
                            analysis.addItem(item);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG, "check local reports error", throwable);
                    }
                });
    }

    /**
     * Holder idiom: the JVM creates SINGLETON when sharedInstance first touches this interface,
     * which gives lazy, thread-safe creation.
     */
    private static interface LazyLoader {
        AnalysisReport SINGLETON = new AnalysisReport();
    }
}
