/*
 * Renders tracked positions on a Google Map for the base track renderer. Each
 * GeolocationMarkerOptions becomes a map Marker plus a Circle. Both are wrapped in a
 * GeolocationMarker, which then moves, restyles and removes them together. Camera moves centre on
 * a location and keep the current zoom.
 */
package event.module.map;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import event.module.base.map.TrackRenderer;
import event.module.base.map.common.BaseGeolocationMarker;

public class TrackMapRenderer
        extends TrackRenderer<GoogleMap, Marker, Polyline, Polygon, GroundOverlay, GeolocationMarkerOptions> {

    public TrackMapRenderer(GoogleMap map, FragmentActivity activity) {
        super(map, activity);
    }

    @Override
    protected BaseGeolocationMarker addMarker(GeolocationMarkerOptions markerOptions) {
        final GoogleMap map = getMap();
        // Marker and circle are added from the same options object and bound together in the
        // wrapper returned to the base renderer.
        Marker marker = map.addMarker(markerOptions.getMarkerOptions());
        Circle circle = map.addCircle(markerOptions.getCircleOptions());
        GeolocationMarker newMarker = new GeolocationMarker(marker, circle, markerOptions.getLocation());
        // A remote icon is passed on only when the options carry one; otherwise the marker shows
        // whatever its MarkerOptions set.
        if (markerOptions.hasRemoteIcon()) {
            newMarker.setRemoteIcon(markerOptions.getRemoteIcon());
        }
        return newMarker;
    }

    @Override
    protected void moveMapToLocation(Location location) {
        GoogleMap map = getMap();
        // Without a map, the call returns without moving.
        if (map == null) {
            return;
        }
        final CameraPosition cameraPosition = map.getCameraPosition();
        // The zoom is read from the current camera, so the view recentres without zooming.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()),
                    cameraPosition.zoom));
    }

    /**
     * The override does nothing, so a call to moveCamera leaves the camera in place.
     */
    @Override
    public void moveCamera() {
    }
}
