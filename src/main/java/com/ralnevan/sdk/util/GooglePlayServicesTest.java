package com.ralnevan.sdk.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Passes when Google Play services are available on the device; loaded by name from
 * SdkManifestVerifier.
 */
public class GooglePlayServicesTest extends CompatibilityTest {

    @Override
    protected Result test(Context context) {
        // Only SUCCESS passes. Any other connection result code is reported in the message.
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        boolean passed = code == ConnectionResult.SUCCESS;
        return new Result(passed, passed ? "Google Play services available" : "connection result " + code, null);
    }
}
