/*
 * Turns parsed KML points into Google Maps markers. Each marker takes its position from the
 * point's coordinate, an optional bitmap icon, the name as title when it is not empty, and the
 * icon style's hot spot as anchor. The second draw overload swaps the icon on a marker already
 * placed.
 */
package com.pelvivio.endurance.spectatorapp.model.map.kml;

import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.model.map.kml.common.KmlMarkerDrawer;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlHotSpot;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.KmlPoint;
import com.pelvivio.endurance.spectatorapp.model.map.kml.model.style.KmlIconStyle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerDrawer extends KmlMarkerDrawer<GoogleMap, Marker> {
    public MarkerDrawer(GoogleMap map) {
        super(map);
    }

    @Override
    public Marker draw(KmlPoint point, KmlIconStyle iconStyle, Bitmap bitmap) {
        // Returns null when the drawer holds no map, so the caller gets no marker to track.
        if (mMap == null) {
            return null;
        }

        Location location = point.getCoordinate();
        MarkerOptions options = new MarkerOptions()
            .position(new LatLng(location.getLatitude(), location.getLongitude()));
        if (bitmap != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }

        String name = point.getName();
        if (!TextUtils.isEmpty(name)) {
            options.title(name);
        }

        // renderMarker changes the same options object and returns it, so the anchor is set before
        // addMarker reads the options.
        return mMap.addMarker(renderMarker(options, iconStyle));
    }

    @Override
    public void draw(Marker marker, Bitmap bitmap) {
        if (marker == null || bitmap == null) {
            return;
        }
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    private MarkerOptions renderMarker(MarkerOptions options, KmlIconStyle markerStyle) {
        if (markerStyle == null) {
            return options;
        }

        KmlHotSpot hotSpot = markerStyle.getHotSpot();
        if (hotSpot != null) {
            // The hot spot's x and y are passed unchanged as the anchor, with no conversion here.
            options.anchor(hotSpot.getX(), hotSpot.getY());
        }
        return options;
    }
}
