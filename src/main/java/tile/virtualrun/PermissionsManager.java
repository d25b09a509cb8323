/*
 * Answers whether the app currently holds fine location permission, or any named permission, by
 * asking ContextCompat for the self-permission state and comparing it with PERMISSION_GRANTED; it
 * only checks and never requests.
 */
package tile.virtualrun;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsManager {
    public static final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, PERMISSION_LOCATION);
    }


    public static boolean hasPermission(Context context, String permission) {
       return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;

    }

}
