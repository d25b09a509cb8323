/*
 * Stores the user's role as Participant, Spectator or Visitor in preferences through an object
 * adapter. login writes the role and logout resets it to Visitor. logoutAllEvents resets the same
 * key in each event's own preference store.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.f2prateek.rx.preferences.Preference;

import java.util.List;

import rx.Observable;

public class RoleManager {
    private static final String KEY_MY_ROLE_TYPE = "my_role_type";

    /**
     * Global role preference, read by getEventRoleType and the observable, with Visitor as the
     * default.
     */
    public static Preference<RoleType> loadEventRoleTypePref() {
        return RxPreferenceUtils.getObject(KEY_MY_ROLE_TYPE, RoleType.Visitor, RoleType.class);
    }

    /**
     * Same key, but in the per-event preference store, so it is a separate value from the global
     * role.
     */
    private static Preference<RoleType> loadEventRoleTypePref(String eventId) {
        return RxPreferenceUtils.getEventRxSharedPreferences(eventId)
                .getObject(KEY_MY_ROLE_TYPE, RoleType.Visitor, new RxPreferenceUtils.GsonAdapter<>(RoleType.class));
    }


    public static RoleType getEventRoleType() {
        return loadEventRoleTypePref().get();
    }

    public static Observable<RoleType> loadEventRoleType() {
        return loadEventRoleTypePref().asObservable();
    }

    private static void saveEventRoleType(RoleType roleType) {
        loadEventRoleTypePref().set(roleType);
    }

    public static void login(RoleType roleType) {
        saveEventRoleType(roleType);
    }

    public static void logout() {
        saveEventRoleType(RoleType.Visitor);
    }

    public static void logoutAllEvents() {
        List<String> eventIds = ConfigurationManager.loadAllEventIds();
        if (eventIds == null || eventIds .isEmpty()) {
            return;
        }

        for (String eventId : eventIds) {
            // Ids that are not purely digits are skipped rather than logged out.
            if (TextUtils.isDigitsOnly(eventId)) {
                logoutEvent(eventId);
            }
        }
    }

    private static void logoutEvent(String eventId) {
        RoleManager.loadEventRoleTypePref(eventId)
                .set(RoleType.Visitor);
    }

    /**
     * Comparing from the enum constant makes a null stored role count as false instead of
     * throwing.
     */
    public static boolean isParticipant() {
        return RoleType.Participant.equals(getEventRoleType());
    }

    public static boolean isSpectator() {
        return RoleType.Spectator.equals(getEventRoleType());
    }

    public enum RoleType {
        Participant,
        Spectator,
        Visitor
    }

}
