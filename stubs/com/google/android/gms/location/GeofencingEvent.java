// Stand-in for Play services' com.google.android.gms.location.GeofencingEvent: reads the transition, the
// triggering request ids and an error code from the intent extras named below (what the stand-in sender puts).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_REQUEST_IDS = "com.google.android.location.intent.extra.geofence_list";
    public static final String EXTRA_ERROR_CODE = "gms_error_code";

    private final int mErrorCode;
    private final int mTransition;
    private final List<Geofence> mTriggering;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggering) {
        mErrorCode = errorCode;
        mTransition = transition;
        mTriggering = triggering;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> triggering = null;
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            triggering = new ArrayList<>();
            for (String id : ids) {
                triggering.add(new Geofence.CircularGeofence(id, 0, 0, 0, transition, Geofence.NEVER_EXPIRE));
            }
        }
        return new GeofencingEvent(errorCode, transition, triggering);
    }

    public boolean hasError() {
        return mErrorCode != -1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return mTriggering;
    }
}
