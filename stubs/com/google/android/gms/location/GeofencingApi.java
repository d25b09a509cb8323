// Stand-in for Google Play services' geofencing API (com.google.android.gms.location.GeofencingApi,
// not served, and its system side): keeps the added geofences in memory and, when told of a
// device position with simulateLocation, sends the app's pending intent with the enter and exit
// transitions that position causes, as Play services would.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps geofences in memory per request id and raises transitions only when simulateLocation
 * reports a position, sending one intent per pending intent and transition.
 */
public class GeofencingApi {

    private final Map<String, Geofence.CircularGeofence> geofences = new LinkedHashMap<String, Geofence.CircularGeofence>();
    private final Map<String, PendingIntent> intents = new LinkedHashMap<String, PendingIntent>();
    private final Map<String, Boolean> inside = new LinkedHashMap<String, Boolean>();

    /**
     * Always reports success, with no cap on the number of geofences, whereas Play services can
     * fail, for example past its per-app limit of 100.
     */
    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> list,
            PendingIntent pendingIntent) {
        for (Geofence geofence : list) {
            geofences.put(geofence.getRequestId(), (Geofence.CircularGeofence) geofence);
            intents.put(geofence.getRequestId(), pendingIntent);
            inside.put(geofence.getRequestId(), false);
        }
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        for (String id : new ArrayList<String>(intents.keySet())) {
            if (intents.get(id).equals(pendingIntent)) {
                remove(id);
            }
        }
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        for (String id : requestIds) {
            remove(id);
        }
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    private void remove(String id) {
        geofences.remove(id);
        intents.remove(id);
        inside.remove(id);
    }

    /** The request ids of the geofences now registered. */
    public synchronized List<String> getRegisteredIds() {
        return new ArrayList<String>(geofences.keySet());
    }

    /** The device is now at lat/lng: sends an enter or exit transition for each geofence crossed. */
    public void simulateLocation(Context context, double lat, double lng) {
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<PendingIntent, ArrayList<String>>();
        Map<PendingIntent, ArrayList<String>> exited = new LinkedHashMap<PendingIntent, ArrayList<String>>();
        synchronized (this) {
            for (Geofence.CircularGeofence g : geofences.values()) {
                float[] distance = new float[1];
                Location.distanceBetween(lat, lng, g.latitude, g.longitude, distance);
                boolean now = distance[0] <= g.radius;
                // Expiration durations are ignored and dwell transitions are never raised here,
                // unlike Play services.
                if (now != inside.get(g.requestId)) {
                    inside.put(g.requestId, now);
                    Map<PendingIntent, ArrayList<String>> target = now ? entered : exited;
                    int type = now ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                    if ((g.transitionTypes & type) == 0) {
                        continue;
                    }
                    PendingIntent pi = intents.get(g.requestId);
                    if (!target.containsKey(pi)) {
                        target.put(pi, new ArrayList<String>());
                    }
                    target.get(pi).add(g.requestId);
                }
            }
        }
        send(context, entered, Geofence.GEOFENCE_TRANSITION_ENTER);
        send(context, exited, Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    private static void send(Context context, Map<PendingIntent, ArrayList<String>> byIntent, int transition) {
        for (Map.Entry<PendingIntent, ArrayList<String>> entry : byIntent.entrySet()) {
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, entry.getValue());
            try {
                entry.getKey().send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                // the app took its geofences away
            }
        }
    }
}
