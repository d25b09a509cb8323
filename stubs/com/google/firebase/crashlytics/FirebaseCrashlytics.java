/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which is not served
 * and needs Google's servers. Plain: it keeps the collection switch EventApp sets and sends nothing.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    /**
     * Starts false; real Crashlytics defaults to true.
     */
    private boolean mCollectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return mCollectionEnabled;
    }
}
