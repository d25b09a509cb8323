/*
 * Gives KmlViewDrawer its Google Maps coordinate handling: building LatLng values and turning them
 * into screen pixels when drawing lists of location paths.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;

import com.pelvivio.endurance.spectatorapp.model.map.kml.KmlViewDrawer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GoogleMapKmlViewDrawer extends KmlViewDrawer<GoogleMap, LatLng> {

    public GoogleMapKmlViewDrawer(Context context, GoogleMap map, List<List<Location>> data) {
        super(context, map, data);
    }

    @Override
    protected Point latLngToPoint(LatLng latLng) {
        // Uses the projection at call time, so a point is valid only for the current camera and
        // must be recomputed after the camera moves.
        return mMap.getProjection().toScreenLocation(latLng);
    }

    @Override
    protected LatLng createLatLng(double latitude, double longitude) {
        return new LatLng(latitude, longitude);
    }
}
