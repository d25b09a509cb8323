/*
 * Analytics item for a notification click, made at most once per message per event. create reads a
 * flag keyed by the message id in that event's shared preferences and returns null if the flag is
 * set. Otherwise it sets the flag before building the item, so a second click on the same message
 * yields no item.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

import android.content.SharedPreferences;

import com.pelvivio.endurance.spectatorapp.model.internet.Result;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;

import rx.Observable;

public class AnalysisItemNotificationClick extends AnalysisItem {
    private static final String CUSTOM_TILE_KEY = "notification_id_";

    private static final String MODULE_NOTIFICATION_CLICK_EVENT = "104";

    private String messageId;

    public AnalysisItemNotificationClick() {
        setModule(MODULE_NOTIFICATION_CLICK_EVENT);
    }

    @Override
    Observable<Result<Void>> post() {
        return MetricsServiceManager.getMetricsService().postEvent(this);
    }

    public String getMessageId() {
        return messageId;
    }

    private static boolean isAlradyPostNotification(String eventId, String messageId) {
        SharedPreferences sp = RxPreferenceUtils.getEventSharedPreferences(eventId);
        // The key is the prefix plus the message id; for example, message id abc gives
        // notification_id_abc. An absent key reads as not yet posted.
        return sp.getBoolean(CUSTOM_TILE_KEY + messageId, false);
    }

    private static void setAlreadyPostNotification(String eventId, String messageId) {
        SharedPreferences sp = RxPreferenceUtils.getEventSharedPreferences(eventId);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CUSTOM_TILE_KEY + messageId, true);
        // commit writes synchronously, so the flag is stored before create returns.
        editor.commit();
    }

    static AnalysisItemNotificationClick create(long eventId, String role, String
            deviceAppUuid, String messageId) {
        String eventIdString = Long.toString(eventId);
        if (isAlradyPostNotification(eventIdString, messageId)) {
            // A repeat yields null, which AnalysisImpl.addItem ignores, so nothing is sent.
            return null;
        }
        // The flag is set before any send, so the message counts as reported even if the send
        // later fails and the item is cached.
        setAlreadyPostNotification(eventIdString, messageId);
        AnalysisItemNotificationClick item = new AnalysisItemNotificationClick();
        item.setDeviceAppUuid(deviceAppUuid);
        item.setRole(role);
        item.setEventId(eventId);
        item.messageId = messageId;
        return item;
    }
}
