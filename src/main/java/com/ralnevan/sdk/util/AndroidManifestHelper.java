/*
 * Answers questions about the host app's manifest by querying the package manager for the app's
 * own package. It covers permission grants, whether a receiver, provider or service is declared,
 * and application meta-data values. A NameNotFoundException from a lookup becomes false or null
 * instead of being thrown.
 */
package com.ralnevan.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Looks up the app's own manifest through the package manager.
 */
public final class AndroidManifestHelper {

    private AndroidManifestHelper() {
    }

    /** True when the permission is declared (uses-permission) and granted to the app. */
    public static boolean isPermitionGranted(Context context, String permission) {
        // Only PERMISSION_GRANTED gives true; any other result gives false.
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverDefinedInManifest(Context context, Class<?> receiverClass) {
        try {
            // The returned info is ignored; only whether the lookup throws matters.
            context.getPackageManager().getReceiverInfo(new ComponentName(context, receiverClass), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isContentProviderDefinedInManifest(Context context, Class<?> providerClass) {
        try {
            context.getPackageManager().getProviderInfo(new ComponentName(context, providerClass), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isIntentServiceDefinedInManifest(Context context, Class<?> serviceClass) {
        return isIntentServiceDefinedInManifest(context, serviceClass.getName());
    }

    /**
     * Takes a full class name, so a caller can check a service class it cannot reference at
     * compile time. The component is looked up in the app's own package.
     */
    public static boolean isIntentServiceDefinedInManifest(Context context, String serviceClassName) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(), serviceClassName), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The value of an application-level meta-data entry, or null when it is absent. */
    public static Object getApplicationMetaDataFromManifest(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // An app with no meta-data has a null bundle, which also gives null. The value keeps
            // the type the manifest parser gave it, e.g. Integer or Boolean, so callers must cast
            // it.
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
