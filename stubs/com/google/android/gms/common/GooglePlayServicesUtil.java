// Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesUtil: the stand-in location
// services of this package are always there, so it answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
