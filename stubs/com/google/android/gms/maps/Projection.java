// Stand-in for Google Maps' com.google.android.gms.maps.Projection (Play services maps, not usable here):
// Web Mercator pixels at the camera's zoom (256 px world at zoom 0), measured from the map view's top
// left corner with the camera target at the view's centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition mCamera;
    private final int mViewWidth;
    private final int mViewHeight;

    Projection(CameraPosition camera, int viewWidth, int viewHeight) {
        mCamera = camera;
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
    }

    /**
     * Tilt and bearing are ignored here, though the library's projection takes them into account.
     */
    public Point toScreenLocation(LatLng location) {
        double scale = 256 * Math.pow(2, mCamera.zoom);
        double x = (worldX(location) - worldX(mCamera.target)) * scale + mViewWidth / 2.0;
        double y = (worldY(location) - worldY(mCamera.target)) * scale + mViewHeight / 2.0;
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
