// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not
// served): Play services count as present here, since the geofencing stand-in answers in-process.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
