/*
 * Checks the host app's manifest for the permissions, content provider, intent services and
 * broadcast receivers the SDK relies on, logging an error for each one missing. It then works out
 * whether location and geofencing can run, storing a warning text or null under two preference
 * keys that getLocationServiceWarning and getGeofenceServiceWarning read back. Those warnings are
 * always stored but logged only when SdkData shows the matching feature enabled. The whole check
 * runs inside one catch of Throwable, so a failure stops the remaining checks without reaching the
 * caller.
 */
package com.ralnevan.sdk;

import android.content.Context;

import com.ralnevan.sdk.alarm.LocationIntentService;
import com.ralnevan.sdk.alarm.MetricsIntentService;
import com.ralnevan.sdk.alarm.RegistrationIntentService;
import com.ralnevan.sdk.alarm.TagIntentService;
import com.ralnevan.sdk.c2dm.C2DMBroadcastReceiver;
import com.ralnevan.sdk.c2dm.C2DMIntentService;
import com.ralnevan.sdk.db.Provider;
import com.ralnevan.sdk.location.LocationUpdateService;
import com.ralnevan.sdk.util.AndroidManifestHelper;
import com.ralnevan.sdk.util.CompatibilityTest;
import com.ralnevan.sdk.util.Logger;

public class SdkManifestVerifier {
    /**
     * Preference keys under which verifyManifest stores warning text, or null when the check
     * passed.
     */
    private static final String LOCATION_ENABLING_WARNING = "RALNEVAN.MANIFEST.ERROR.LOCATION";
    private static final String GEOFENCE_ENABLING_WARNING = "RALNEVAN.MANIFEST.ERROR.GEOFENCE";
    /**
     * Application meta-data key whose absence counts as a geofencing problem.
     */
    private static final String GOOGLE_PLAY_VERSION_METADATA_KEY = "com.google.android.gms.version";
    /**
     * Appended to the host package name; for example, com.example.app gives
     * com.example.app.permission.C2D_MESSAGE.
     */
    private static final String C2D_MESSAGE_PERMISSION_POSTFIX = ".permission.C2D_MESSAGE";
    private static final String C2DM_RECEIVE_PERMISSION = "com.google.android.c2dm.permission.RECEIVE";
    private static final String TAG = "SDKManifestVerifier";
    
    
    
    /**
     * Null when the last verifyManifest run found a location permission, or when no value has ever
     * been stored.
     */
    public static String getLocationServiceWarning(Context context) {
    	return Preferences.getString(context, LOCATION_ENABLING_WARNING, null);
    }
    
    public static String getGeofenceServiceWarning(Context context) {
    	return Preferences.getString(context, GEOFENCE_ENABLING_WARNING, null);
    }

    /**
     * Reports a missing receiver only through Logger.e and returns normally, so one gap never
     * stops the remaining checks; the other verify helpers follow the same pattern.
     */
    private static void verifyBroadcastReceiver(Context context, Class receiverClass) {
        final boolean receiverExist = AndroidManifestHelper.isReceiverDefinedInManifest(context, receiverClass);
        if (receiverExist == false) {
            Logger.e(TAG, "Android Manifest Warning: Missing broadcast receiver in manifest: " + receiverClass);
        }
    }
    
    private static void verifyPermission(Context context, String permission) {
        final boolean permissionExist = AndroidManifestHelper.isPermitionGranted(context, permission);
        if (permissionExist == false) {
            Logger.e(TAG, "Android Manifest Warning: Missing permission in manifest: " + permission);
        }
    }
    
    private static void verifyContentProvider(Context context, Class contentProviderClass) {
        final boolean providerExist = AndroidManifestHelper.isContentProviderDefinedInManifest(context, contentProviderClass);
        if (providerExist == false) {
            Logger.e(TAG, "Android Manifest Warning: Missing content provider in manifest: " + contentProviderClass);
        }
    }
    
    private static void verifyIntentService(Context context, Class serviceClass) {
        final boolean serviceExist = AndroidManifestHelper.isIntentServiceDefinedInManifest(context, serviceClass);
        if (serviceExist == false) {
            Logger.e(TAG, "Android Manifest Warning: Missing intent service in manifest: " + serviceClass);
        }
    }

    /**
     * 
     * 1) Checks permissions
     * 2) Services
     * 3) Broadcast receivers
     * 
     * @param context
     */
    @SuppressWarnings("rawtypes")
    public static void verifyManifest(Context context) {
        // Anything thrown by any check is swallowed, so a failure partway through leaves the later
        // checks unrun and both warning keys holding whatever was stored before.
        try {
            // These checks only log; nothing is stored for missing permissions, services or
            // receivers.
            verifyPermission(context, context.getPackageName() + C2D_MESSAGE_PERMISSION_POSTFIX);
            verifyPermission(context, C2DM_RECEIVE_PERMISSION);
            verifyPermission(context, android.Manifest.permission.INTERNET);
            verifyPermission(context, android.Manifest.permission.WAKE_LOCK);
            verifyPermission(context, android.Manifest.permission.RECEIVE_BOOT_COMPLETED);

            verifyContentProvider(context, Provider.class);

            verifyIntentService(context, LocationIntentService.class);
            verifyIntentService(context, LocationUpdateService.class);
            verifyIntentService(context, C2DMIntentService.class);
            verifyIntentService(context, MetricsIntentService.class);
            verifyIntentService(context, TagIntentService.class);
            verifyIntentService(context, RegistrationIntentService.class);

            verifyBroadcastReceiver(context, C2DMBroadcastReceiver.class);
            verifyBroadcastReceiver(context, NotifActionReceiver.class);
            
            // Either location permission is enough; the warning is stored only when both are
            // absent.
            boolean loc1Exist = AndroidManifestHelper.isPermitionGranted(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            boolean loc2Exist = AndroidManifestHelper.isPermitionGranted(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (loc1Exist == false && loc2Exist == false) {
            	String message = "NO permission was set for location (" + android.Manifest.permission.ACCESS_COARSE_LOCATION + " or " + android.Manifest.permission.ACCESS_FINE_LOCATION + ")";
            	Preferences.setString(context, LOCATION_ENABLING_WARNING, message);
            	// The location warning is stored in every failing case but logged only when
            	// repeating location updates are enabled.
            	if (SdkData.isRepetitiveLocUpdateEnabled(context) == true) {
            		Logger.w(TAG, message);
            	}
            } else {
            	// Storing null clears a warning left by an earlier run, so
            	// getLocationServiceWarning reflects only the current manifest.
            	Preferences.setString(context, LOCATION_ENABLING_WARNING, null);
            }
            //Checking that google play libraries / services are available
            StringBuilder geofenceVerificationsError = new StringBuilder();
            // Probes for the Play services class by name; if loading it throws an Exception, the
            // error text starts here and the remaining geofencing checks are skipped.
            try {
                Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            } catch (Exception e) {
                geofenceVerificationsError.append("Google play services classes are unavailable");
            }

            if (geofenceVerificationsError.length() == 0) {
                //Checking if the geofence feature is available, if not a warning is stored.
                @SuppressWarnings("unchecked")
                CompatibilityTest.Result result = CompatibilityTest.runTest(context, "com.ralnevan.sdk.util.GooglePlayServicesTest");
                // The test class is named by string rather than referenced; a failed result adds
                // its message, and any attached error is logged with its stack trace.
                if (!result.isPassed()) {
                    //isGooglePlayServicesAvailable == false
                    geofenceVerificationsError.append("Google play services are not available: " + result.getMessage());
                    if (result.getError() != null) {
                        Logger.e(TAG, "Google Play Services test error", result.getError());
                    }
                }

                //Adding verification of the service
                final boolean serviceExist = AndroidManifestHelper.isIntentServiceDefinedInManifest(context, "com.ralnevan.sdk.location.GeofenceIntentService");
                if (serviceExist == false) {
                    // A newline is added only when text already exists, so a missing service plus
                    // missing meta-data yields two lines with no leading blank line.
                    if (geofenceVerificationsError.length() > 0) {
                        geofenceVerificationsError.append('\n');
                    }
                    geofenceVerificationsError.append("Missing geofence intent service in manifest: com.ralnevan.sdk.location.GeofenceIntentService");
                }

                //Adding verification of the google play meta data version in the manifest
                if (AndroidManifestHelper.getApplicationMetaDataFromManifest(context, GOOGLE_PLAY_VERSION_METADATA_KEY) == null) {
                    if (geofenceVerificationsError.length() > 0) {
                        geofenceVerificationsError.append('\n');
                    }
                    geofenceVerificationsError.append("Missing google play version meta data in manifest: " + GOOGLE_PLAY_VERSION_METADATA_KEY);
                }
            }

            //Storing the result of the Geo Fence Enabling.
            if (geofenceVerificationsError.length() > 0) {
                // Adds a single prefix in front of the joined messages before storing them.
                String geoCloudResultMessage = "Geofencing Service Warning: " + geofenceVerificationsError;
                
                Preferences.setString(context, GEOFENCE_ENABLING_WARNING, geoCloudResultMessage);
                // Like the location warning, this is stored in every failing case but logged only
                // when geofencing is enabled in SdkData.
                if (SdkData.isGeofencingEnabled(context) == true) {
                	Logger.w(TAG, geoCloudResultMessage);
                }
            } else {
            	// Clears any earlier geofencing warning when every check has passed.
            	Preferences.setString(context, GEOFENCE_ENABLING_WARNING, null);
            }
        } catch (Throwable ignore) {
            //Do nothing, swallow the error nicely.
        }
    }
    
}
