package com.pelvivio.endurance.spectatorapp.model.event;

import android.os.Bundle;
import android.text.TextUtils;

import arch.component.logger.MobileLog;

/**
 * The app's usage events (a module opened, a sign-in chosen, the offline map viewed). No analytics
 * SDK is part of the app, so each event is recorded in the app log.
 */
public class FlurryManager {

    /**
     * The key a module's fragment arguments carry its open event under (see Module).
     */
    private static final String KEY_FLURRY_EVENT = "flurry_event";

    /**
     * Every usage event is logged under this one name, with the event text as its value.
     */
    private static final String EVENT_ANALYTICS = "analytics";

    /**
     * The event logged when a module opens, for example "Open Photo".
     */
    public static String getOpenEventByModule(String moduleName) {
        // A null name gives "Open null".
        return "Open " + moduleName;
    }

    /**
     * Logs the event a screen's arguments carry under "flurry_event", if any.
     */
    public static void logFlurryEvent(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        logFlurryEvent(arguments.getString(KEY_FLURRY_EVENT));
    }

    public static void logFlurryEvent(String event) {
        // Null and empty events are dropped, so a screen without the key logs nothing.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        MobileLog.logEvent(FlurryManager.class, EVENT_ANALYTICS, event);
    }
}
