package com.ralnevan.sdk.api;

import android.content.Context;
import android.location.Location;

import com.ralnevan.sdk.Constants;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.SdkManifestVerifier;
import com.ralnevan.sdk.location.LocationManger;
import com.ralnevan.sdk.util.Logger;

/**
 * The RalnevanLocation class implements the API for managing location data and send to Ralnevan.
 *
 */
public class RalnevanLocation {

    private static final String TAG = "RalnevanLocation";
    public static final String PROVIDER_TYPE_GPS_ONLY = "gps";
    public static final String PROVIDER_TYPE_NETWORK_ONLY = "network";
    public static final String PROVIDER_TYPE_GPS_AND_NETWORK = "gps+network";
    public static final String RETRIEVAL_POLICY_FIRST_RESULT = "first";
    public static final String RETRIEVAL_POLICY_BEST_RESULT = "best";
    
    /**
     * Used by the instance update methods; the static methods never touch it.
     */
    LocationManger locationManager;
    Context context;

    public RalnevanLocation(Context context) {
        this.context = context;
        locationManager = new LocationManger(this.context);
    }

    /**
     * Disable the Geofencing request. It removes the flag, which means application will not send geofencing details to Ralnevan server
     * 
     * @param context Android context.
     */
    public static void disableGeofencing(Context context){
        SdkData.setGeofencingEnabled(context, false);
    }
    
    public static void disableRepetitiveLocUpdate (final Context context){
        // The running update is stopped only if the flag says it was started; the flag is cleared
        // either way.
        if(isRepetitiveLocUpdateEnabled(context)){
            LocationManger.stopRepetitiveUpdate(context);
        }
        SdkData.enableLocRepetitiveUpdate(false, context);
    }

    /**
     * Enable auto location and geofence detection in the SDK. It sets
     * a flag, which means application will send geofencing details to Ralnevan
     * server when the feature will be enabled on Ralnevan dashboard.
     *
     * @param context Android context.
     */
    public static void enableGeofencing(Context context) {
        String logString = SdkManifestVerifier.getGeofenceServiceWarning(context);
        if (logString != null) {
            Logger.w(TAG, logString);
        }

        SdkData.setGeofencingEnabled(context, true);
    }


    /**
     * Enables repetitive location updates in the background by calling {@link RalnevanLocation#enableRepetitiveLocUpdate(Context, int, int)}
     * with defaults. Defaults set for timeout is 25 (this is used to timeout location request if a
     * location is not found in the this amount of seconds), interval is 15 (this is used to keep checking
     * location while app is in the background after a 15 mins interval starting from the moment this method
     * is called).
     * @param context Android context.
     */
    public static void enableRepetitiveLocUpdate(final Context context) {
        // Default timeout of 25 seconds, passed on with the default interval.
        enableRepetitiveLocUpdate(context, Constants.Location.DEFAULT_LOCATION_TIMEOUT_IN_SECS);
    }
    /**
     * Enables repetitive location updates in the background by calling {@link RalnevanLocation#enableRepetitiveLocUpdate(Context, int, int)}
     * with the given timeout value and default interval of 15 mins.
     * @param context Android context.
     * @param timeoutInSeconds - Time (in seconds) for which the service listens for a location update.

     */
    public static void enableRepetitiveLocUpdate(final Context context, int timeoutInSeconds) {
        enableRepetitiveLocUpdate(context, timeoutInSeconds, SdkData.DEFAULT_LOC_INTERVAL_IN_MINUTES);
    }

    /**
     * Starts the service that updates locations after an interval.
     * @param context Android context.
     * @param timeoutInSeconds - Time (in seconds) for which the service listens for a location update.
     * @param intervalInMins - After the service starts up, subsequent updates happen after the given interval's value.
     */
    public static void enableRepetitiveLocUpdate(final Context context, int timeoutInSeconds, int intervalInMins) {
        
        SdkData.setLocationUpdateTimeoutInSecs(context, timeoutInSeconds);
        // Minutes are stored as milliseconds, for example the default 15 becomes 900000.
        SdkData.setLocationInterval( intervalInMins * 60 * 1000, context);
        
        // Starts the updates only once an XID exists and they are not already running; otherwise
        // only the stored timeout and interval change and the running schedule picks them up.
        if (SdkData.getXid(context) != null && !SdkData.isRepetitiveLocUpdateEnabled(context)) {
            String logString = SdkManifestVerifier.getLocationServiceWarning(context);
            if (logString != null) {
                Logger.w(TAG, logString);
            }
            Logger.d(TAG, "Starting repetitive location with timeout " + timeoutInSeconds);
            LocationManger.startRepeatingUpdate(context);
        }else{
            Logger.d(TAG, "Repetitive location updated with timeout: " + timeoutInSeconds);
        }
        // The flag is set even when no XID exists yet, so updates are recorded as wanted before
        // registration completes.
        SdkData.enableLocRepetitiveUpdate(true, context);
    }
    
    /**
    * Returns if repetitive location updates are enabled. Default is disabled.
     * @param context - Android context.
     * @return <code>true</code> if repetitive location updates are enabled.
    */
    public static boolean isRepetitiveLocUpdateEnabled(Context context) {
        return SdkData.isRepetitiveLocUpdateEnabled(context);
    }

    /**
     * Sets the policy to allow for retrieving the location as quick as possible or to have the best result. Also sets the providerType of the location 
     * (GPS, Wifi).
     *
     * @param context Android context.
     * @param providerType - Determines the provider delivery type.
     * <br>VALID VALUES : RalnevanLocation.PROVIDER_TYPE_GPS_ONLY, RalnevanLocation.PROVIDER_TYPE_NETWORK_ONLY, RalnevanLocation.PROVIDER_TYPE_GPS_AND_NETWORK. 
     * @param retrievalPolicy - Determines the way the app should handle retrieving the location.
     * <br>VALID VALUES : RalnevanLocation.RETRIEVAL_POLICY_FIRST_RESULT, RalnevanLocation.RETRIEVAL_POLICY_BEST_RESULT
     */
    public static void setLocationUpdatePolicy(Context context, String providerType, String retrievalPolicy)
    {
        SdkData.setLocationUpdateProviderType(context, providerType);
        SdkData.setLocationUpdateRetrievalPolicy(context, retrievalPolicy);
    }
    
    /**
     * Sends location to Ralnevan Server
     *
     * @param timeout the timeout to wait for the Location provider (in ms)
     * @param locationUpdateListener the callback object that will be notified when the location update is completed
     */
    @Deprecated
    public void updateLocation(final int timeout, final LocationUpdateListener locationUpdateListener) {
        locationManager.setupLocationListener(timeout, locationUpdateListener);
    }

    public interface LocationUpdateListener {
        /**
         * The callback method for when the location update is complete
         *
         * @param result <code>true</code> if location update was successful, <code>false</code> otherwise
         * @param location The location information passed to Ralnevan if successful
         */
        public void onUpdateComplete(boolean result, Location location);
    }

    /**
     * Sends location to Ralnevan Server.
     *
     * @param location The location to be sent to Ralnevan
     * @param locationUpdateListener the callback object that will be notified when the location update is completed
     */
    public void updateLocation(final Location location, final LocationUpdateListener locationUpdateListener) {
        // Send the location on a background thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
               // Runs off the calling thread, so the listener is also called on this background
               // thread, not the UI thread.
               boolean status = locationManager.sendLocation(context, location);
               // Notfiying the listener.
               if(locationUpdateListener!=null){
                   locationUpdateListener.onUpdateComplete(status, location);
               }
            }
        }).start();
    }

    /**
     * Sends the current location to Ralnevan, waiting for a location update up to the given timeout.
     *
     * @param Timeout the timeout in seconds
     * @param locationUpdateListener the callback object that will be notified when the location update is completed
     */
    public void updateLocationWithTimeoutInSeconds(int Timeout,final LocationUpdateListener locationUpdateListener ) {
        // Converting seconds into mili seconds. Setup location listener for updates.
        locationManager.setupLocationListener(Timeout*1000, locationUpdateListener);
    }
}
