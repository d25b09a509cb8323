/*
 * Analytics item for opening an event. create consults per-event preference flags for the two role
 * codes, records the current role's flag and returns a new item, or returns null when the open
 * should not be reported again.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

import android.content.SharedPreferences;

import com.pelvivio.endurance.spectatorapp.model.internet.Result;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;

import rx.Observable;

public class AnalysisItemOpenEvent extends AnalysisItem {
    private static final String MODULE_EVENT_OPEN_EVENT = "100";
    private static final String OPEN_EVENT_TILE_KEY = "open_event_";
    private static final String PARTICIPANT_KEY = "10011";
    private static final String SPECTATOR_KEY = "10010";

    public AnalysisItemOpenEvent() {
        setModule(MODULE_EVENT_OPEN_EVENT);
    }

    @Override
    Observable<Result<Void>> post() {
        return MetricsServiceManager.getMetricsService().postEvent(this);
    }

    private static boolean isAlradyPostOpenEventByPaticipant(String eventId) {
        SharedPreferences sp = RxPreferenceUtils.getEventSharedPreferences(eventId);
        return sp.getBoolean(OPEN_EVENT_TILE_KEY + PARTICIPANT_KEY, false);
    }

    private static boolean isAlradyPostOpenEventByspectator(String eventId) {
        SharedPreferences sp = RxPreferenceUtils.getEventSharedPreferences(eventId);
        return sp.getBoolean(OPEN_EVENT_TILE_KEY + SPECTATOR_KEY, false);
    }

    private static void setAlreadyPostOpenEvent(String eventId, String role) {
        SharedPreferences sp = RxPreferenceUtils.getEventSharedPreferences(eventId);
        SharedPreferences.Editor editor = sp.edit();
        // The key uses the role passed in, for example open_event_10011 for a participant, so it
        // matches the keys read above only for the two role codes.
        editor.putBoolean(OPEN_EVENT_TILE_KEY + role, true);
        editor.commit();
    }

    static AnalysisItemOpenEvent create(long eventId, String role, String deviceAppUuid) {
        String eventIdString = Long.toString(eventId);
        // Once a participant open is recorded, no further open item is made for this event in
        // either role.
        if (isAlradyPostOpenEventByPaticipant(eventIdString)) {
            return null;
        }
        // A spectator record blocks only another spectator open. Role 10011 after a spectator
        // record still creates an item, so an event can report 10010 and then 10011, but not the
        // reverse.
        if (isAlradyPostOpenEventByspectator(eventIdString) && role.equalsIgnoreCase
                (SPECTATOR_KEY)) {
            return null;
        }
        // The flag is stored before the item is built, so repeats stay blocked even if the send
        // fails.
        setAlreadyPostOpenEvent(eventIdString, role);
        AnalysisItemOpenEvent item = new AnalysisItemOpenEvent();
        item.setDeviceAppUuid(deviceAppUuid);
        item.setRole(role);
        item.setEventId(eventId);
        return item;
    }
}
