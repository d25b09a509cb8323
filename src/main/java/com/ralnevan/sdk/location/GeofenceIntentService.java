package com.ralnevan.sdk.location;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.ralnevan.sdk.util.Logger;

import java.util.List;

/**
 * Receives geofence transitions from Location Services as intents, one at a time on the
 * IntentService worker thread.
 */
public class GeofenceIntentService extends IntentService {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2014, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /** Geofence intent service name.        */
    private static final String TAG = "GeofenceIntentService";

    /**
     * Constructor; call the superclass constructor.
     */
    public GeofenceIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    /**
     * This creates string of region Ids in format {regionId1, regionId2, regionId3}
     *
     * @param triggeringGeofences list of current triggering Geofences that was received
     *
     * @return regions Id string list of regions id in triggering Geofences
     */
    private String createGeofencesRegionIdListString(List<Geofence> triggeringGeofences) {

        // create string builder to store regionIDs list in the format {regionId1, regionId2, regionId3}.
        StringBuilder sb = new StringBuilder("{");
        // A null or empty list gives "{}". For ids a and b the result is "{a, b}".
        if (triggeringGeofences != null && !triggeringGeofences.isEmpty()) {

            sb.append(triggeringGeofences.get(0).getRequestId());

            for (int i = 1; i < triggeringGeofences.size(); i+=1) {
                sb.append(", ").append(triggeringGeofences.get(i).getRequestId());
            }
	}
	sb.append("}");
	return sb.toString();

    }

    /**
     * {@inheritDoc}
     * 
     * Receives the Geofence transition and, for enter and exit transitions, reports
     * each triggering geofence to the Ralnevan cloud on a background thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Logger.d(TAG, "onHandleIntent: event received.");


        // Get the enclosing Intent that triggered the IntentService. 
        // This will contain details of the transition that caused the Geofence to trigger.
        // If Location Services couldn't get a location, this Intent  contains an error code.
        GeofencingEvent geofenceEvent = GeofencingEvent.fromIntent(intent);

        // Handle event.
        if (geofenceEvent.hasError()) {

            // Get the error code
            int errorCode = geofenceEvent.getErrorCode();

            // Print the error.
            Logger.e(TAG, "Location Services error: " + Integer.toString(errorCode));

        } else {

            // Final so the reporting runnable below can read it.
            final int geofenceTransition = geofenceEvent.getGeofenceTransition();

            Logger.d(TAG, "onHandleIntent: receive transition type: " + geofenceTransition);
            // Only enter and exit transitions are handled.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                // Get the Geofences that caused the event.
                final List<Geofence> triggeringGeofences = geofenceEvent.getTriggeringGeofences();

                // Logged before the empty check, so an empty event still prints "{}".
                Logger.d(TAG, "onHandleIntent: received geofences: " + createGeofencesRegionIdListString(triggeringGeofences));

                // check there are triggering Geofences.
                if (triggeringGeofences != null && !triggeringGeofences.isEmpty()) {

                    // Uses the application context, which outlives this service instance.
                    final GeofenceManager geofenceManager = GeofenceManager.getInstance(getApplicationContext());

                    // Reports are sent on this worker thread, so onHandleIntent returns only
                    // after they have been sent and the service stays alive meanwhile.
                    new Runnable() {

			@Override
			public void run() {
			    for (Geofence geofence : triggeringGeofences) {
			        // Each geofence is reported on its own. A failed send is only logged and not
			        // retried, and the loop moves on to the next one.
			        boolean sent = false;
				if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
				    sent = geofenceManager.sendGeofenceEnteringReportUpdateToRalnevanCloud(geofence.getRequestId());
				} else {
				    sent = geofenceManager.sendGeofenceExitingReportUpdateToRalnevanCloud(geofence.getRequestId());
				}

				Logger.d(TAG, (sent ? "onHandleIntent: geofence event sent successfully: " : "onHandleIntent: geofence event sending failed: ") + geofence.getRequestId());
			    }
			}
                    }.run();
                }
            } else {
                Logger.d(TAG, "onHandleIntent: unhandled transition type: " + geofenceTransition);
            }
        }
    }

}
