/*
 * Binds the generic geolocation marker to Google Maps. Each hook the base class declares is
 * answered by the matching call on a map Marker or Circle. Position, circle radius, icon,
 * visibility and removal are all forwarded to the two map objects the wrapper was built with.
 */
package event.module.map;

import android.graphics.Bitmap;
import android.location.Location;

import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import event.module.base.map.common.BaseGeolocationMarker;

public class GeolocationMarker extends BaseGeolocationMarker<Marker, Circle> {

    public GeolocationMarker(Marker marker, Circle circle, Location position) {
        super(marker, circle, position);
    }

    @Override
    protected void setMarkerPosition(Marker marker, LocationEntity mutablePosition) {
        // Marker and circle are moved separately, but both build a fresh LatLng from the entity's
        // latitude and longitude, so they share the same centre when both are updated.
        LatLng latlng = new LatLng(mutablePosition.getLatitude(), mutablePosition.getLongitude());
        marker.setPosition(latlng);
    }

    @Override
    protected void setCirclePosition(Circle circle, LocationEntity mutablePosition) {
        LatLng latlng = new LatLng(mutablePosition.getLatitude(), mutablePosition.getLongitude());
        circle.setCenter(latlng);
    }

    @Override
    protected void setCircleRadius(Circle circle, double radius) {
        // The radius is passed through unchanged; a Google Maps Circle radius is in metres.
        circle.setRadius(radius);
    }

    @Override
    protected void setMarkerIcon(Marker marker, Bitmap pinFace) {
        // The bitmap is wrapped in a descriptor on every icon change, because the Maps API takes a
        // BitmapDescriptor, not a raw Bitmap.
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(pinFace));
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
    protected void setMarkerVisible(Marker marker, boolean visible) {
        marker.setVisible(visible);
    }

    @Override
    protected void setCircleVisible(Circle circle, boolean visible) {
        circle.setVisible(visible);
    }

}
