/*
 * Shows the course on a Google map. Once the map is ready, tapping a marker opens its info window
 * and its hotspot and participant details, and tapping the map elsewhere hides them.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.map.AbsCourseMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class CourseMapFragment extends AbsCourseMapFragment<GoogleMap, Marker> {

    private GoogleMap mMap;

    private static final String TAG = CourseMapFragment.class.getSimpleName();


    @Override
    public void onMapAsyncReady(GoogleMap googleMap) {
        initMap(googleMap);
        // Stored for camera moves, so moveMapCameraScroll works only after onMapAsyncReady has
        // run.
        mMap = googleMap;
    }

    protected void initMap(GoogleMap map) {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                showHotspotDetails(marker);
                showParticipantDetails(marker);
                // Returning true consumes the tap, so the map skips its default marker handling;
                // that is why the info window is opened explicitly.
                return true;
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideDetails();
            }
        });
    }

    @Override
    protected void moveMapCameraScroll(float mX, float mY, int duration) {
        // Scrolls by the given pixel offsets over the given duration, with no completion callback.
        mMap.animateCamera(CameraUpdateFactory.scrollBy(mX, mY), duration, null);
    }


}
