// Stand-in for Google Maps' com.google.android.gms.maps.Projection (Play services maps, not usable here):
// Web Mercator pixels at the camera's zoom (256 px world at zoom 0), measured from the camera target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition mCamera;

    Projection(CameraPosition camera) {
        mCamera = camera;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = 256 * Math.pow(2, mCamera.zoom);
        double x = (worldX(location) - worldX(mCamera.target)) * scale;
        double y = (worldY(location) - worldY(mCamera.target)) * scale;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private static double worldX(LatLng latLng) {
        return (latLng.longitude + 180.0) / 360.0;
    }

    private static double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
