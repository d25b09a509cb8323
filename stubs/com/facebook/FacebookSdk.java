// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (not served / needs Facebook's
// servers): only the members the code calls; nothing is collected or sent.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean sInitialized;
    private static boolean sAdvertiserIdCollection = true;
    private static boolean sAutoLogAppEvents = true;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        // Only sets the flag and ignores the context; the SDK also loads the app's Facebook
        // settings.
        sInitialized = true;
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        sAdvertiserIdCollection = enabled;
    }

    public static boolean getAdvertiserIDCollectionEnabled() {
        return sAdvertiserIdCollection;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        sAutoLogAppEvents = enabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return sAutoLogAppEvents;
    }
}
