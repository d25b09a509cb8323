/*
 * Hosts a Google Maps SupportMapFragment for KML and tracking layers. When the base class reports
 * that the map fragment has started, it passes the map's pixel size; that size is stored and the
 * GoogleMap is requested asynchronously. Once the map is ready, the base onMapReady receives the
 * map and the same size. Each layer then gets a renderer chosen by the prefix of its name.
 */
package event.module.map;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import arch.maps.utils.Renderer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import event.module.base.map.AbsKmlMapFragment;
import event.module.base.map.KmlMapLayer;

public class KmlMapFragment
        extends AbsKmlMapFragment<GoogleMap, Marker, Polyline, Polygon, GroundOverlay, SupportMapFragment>
        implements KmlMapLayer.KmlResListener {

    /**
     * Map size in pixels from onMapFragmentStarted; only the KML renderer uses it, to fit the
     * camera to the KML bounds.
     */
    private int mMapWidth, mMapHeight;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_kml_map;
    }

    @Override
    protected SupportMapFragment createMapFragment() {
        return new SupportMapFragment();
    }

    @Override
    protected void onMapFragmentStarted(SupportMapFragment mapFragment, final int wMap, final int hMap) {
        // These are stored before the async request, so they are already set when the ready
        // callback fires.
        mMapWidth = wMap;
        mMapHeight = hMap;
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                KmlMapFragment.this.onGoogleMapReady(googleMap, wMap, hMap);
            }
        });
    }


    private void onGoogleMapReady(GoogleMap googleMap, int wMap, int hMap) {
        onMapReady(googleMap, wMap, hMap);
    }

    @Override
    public void moveMapCameraTo(GoogleMap map, Location position) {

    }

    @Override
    public void moveMapCameraScroll(GoogleMap map, float scrollX, float scrollY, int ms) {

    }

    @Override
    public void setMyLocationVisible(GoogleMap map, boolean visible) {
        // The my-location layer and its button are switched together. Enabling the layer requires
        // location permission to have been granted at runtime.
        map.setMyLocationEnabled(visible);
        map.getUiSettings().setMyLocationButtonEnabled(visible);
    }

    @Override
    protected Renderer<GoogleMap, Marker, Polyline, Polygon, GroundOverlay, ?> createRenderer(String layerName, GoogleMap map, FragmentActivity activity) {
        // any new custom renderers must be catch there and specify as created
        if (layerName.startsWith("kmllayer")) {
            return new KmlMapRenderer(map, activity, mMapWidth, mMapHeight);
        }
        if (layerName.startsWith("tracklayer")) {
            return new TrackMapRenderer(map, activity);
        }
        if (layerName.startsWith("followlayer")) {
            return new FollowMapRenderer(map, activity);
        }

        return null;
    }

}
