/*
 * Fits the Google Maps camera to a list of locations by building a bounding box around all of them
 * and moving there with 50 pixels of padding.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml;

import android.location.Location;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.map.kml.common.KmlBoundsDrawer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class BoundsDrawer extends KmlBoundsDrawer<GoogleMap> {
    private static final String TAG = BoundsDrawer.class.getSimpleName();

    public BoundsDrawer(GoogleMap map) {
        super(map);
    }

    @Override
    public void draw(List<Location> list) {
        if (mMap == null) {
            return;
        }
        LatLngBounds bounds = calculateBounds(list);
        try {
            // A failed camera move, such as on a map not yet laid out, is logged instead of
            // thrown. The bounds are built before the try, and building them needs at least one
            // location.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            Log.d(TAG, "move camera to KML");
        } catch (Exception e) {
            Log.d(TAG, "move camera error", e);
        }
    }

    private LatLngBounds calculateBounds(List<Location> locationList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Location location : locationList) {
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        return builder.build();
    }

}
