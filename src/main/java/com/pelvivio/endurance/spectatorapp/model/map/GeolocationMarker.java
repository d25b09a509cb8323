/*
 * Binds the map-independent BaseGeolocationMarker to Google Maps by implementing its hooks with a
 * Marker and a Circle. Moving, sizing, changing the icon, showing or hiding and removal are each
 * one direct call on the matching Maps object, and the base class decides when each hook runs.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

import android.graphics.Bitmap;
import android.location.Location;

import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import event.module.base.map.common.BaseGeolocationMarker;

public class GeolocationMarker extends BaseGeolocationMarker<Marker, Circle> {

    public GeolocationMarker(Marker marker, Circle circle) {
        super(marker, circle);
    }

    public GeolocationMarker(Marker marker, Circle circle, Location location) {
        super(marker, circle, location);
    }

    @Override
    protected void setMarkerPosition(Marker marker, LocationEntity locationEntity) {
        // Only the latitude and longitude of the LocationEntity are used to place the marker.
        marker.setPosition(new LatLng(locationEntity.getLatitude(), locationEntity.getLongitude()));
    }

    @Override
    protected void setCirclePosition(Circle circle, LocationEntity entity) {
        circle.setCenter(new LatLng(entity.getLatitude(), entity.getLongitude()));
    }

    @Override
    protected void setCircleRadius(Circle circle, double maxRadius) {
        // Google Maps takes the circle radius in metres.
        circle.setRadius(maxRadius);
    }

    @Override
    protected void setMarkerIcon(Marker marker, Bitmap bitmap) {
        // Each call wraps the bitmap in a new BitmapDescriptor.
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    protected void removeMarker(Marker marker) {
        marker.remove();
    }

    @Override
    protected void removeCircle(Circle circle) {
        circle.remove();
    }

    @Override
    protected void setMarkerVisible(Marker marker, boolean isVisible) {
        marker.setVisible(isVisible);
    }

    @Override
    protected void setCircleVisible(Circle circle, boolean isVisible) {
        circle.setVisible(isVisible);
    }
}
