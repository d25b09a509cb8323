// Stand-in for Play services' com.google.android.gms.location.GeofencingApi: keeps the registered geofences
// in memory (by request id) and answers every call with a SUCCESS status.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofencingApi {

    private final Map<String, Geofence> mGeofences = new LinkedHashMap<>();

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
                                                           PendingIntent pendingIntent) {
        for (Geofence geofence : geofences) {
            mGeofences.put(geofence.getRequestId(), geofence);
        }
        return success();
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        for (String id : requestIds) {
            mGeofences.remove(id);
        }
        return success();
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        mGeofences.clear();
        return success();
    }

    /** Stand-in only: the geofences registered now. */
    public synchronized List<Geofence> getRegisteredGeofences() {
        return new ArrayList<>(mGeofences.values());
    }

    private static PendingResult<Status> success() {
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
