package com.pelvivio.endurance.spectatorapp.features.ar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Camera and location permissions of the AR view. ArActivity re-checks both when a result for
 * one of these request codes arrives.
 */
public class ArPermissions {

    /**
     * Each code names the combination requested, but the result handling re-checks both
     * permissions whichever code arrives.
     */
    public static final int REQUEST_CODE_CAMERA = 170;
    public static final int REQUEST_CODE_LOCATION = 171;
    public static final int REQUEST_CODE_CAMERA_AND_LOCATION = 172;

    /**
     * Asks for whichever of the two is still missing, both in one request when both are.
     */
    public static void checkPermissions(Activity activity) {
        boolean camera = hasCameraPermission(activity);
        boolean location = hasLocationPermission(activity);
        // When both are missing they go in one request, so this call never leaves two requests
        // pending at once.
        if (!camera && !location) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_CAMERA_AND_LOCATION);
        } else if (!camera) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA);
        } else if (!location) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_LOCATION);
        }
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission(Context context) {
        // Only fine location counts here; coarse location alone leaves this false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
