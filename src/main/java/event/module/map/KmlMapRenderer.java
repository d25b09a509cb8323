/*
 * Draws parsed KML placemarks on a Google Map. The base KML renderer hands over option-info
 * objects, and the hooks here turn them into markers, polylines, polygons and ground overlays.
 * They also set visibility and z-index, take icons from the renderer's image cache, and remove or
 * hide objects, recursing into ArrayLists of map objects. After the layer is added, the camera is
 * fitted to the KML bounds within the map size minus half the largest marker icon. The two parse
 * helpers convert coordinate info into LatLng values.
 */
package event.module.map;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import arch.component.logger.MobileLog;
import arch.map.kml.KmlPlacemark;
import arch.map.kml.info.GroundOverlayOptionsInfo;
import arch.map.kml.info.LatLngInfo;
import arch.map.kml.info.MarkerOptionsInfo;
import arch.map.kml.info.PolygonOptionsInfo;
import arch.map.kml.info.PolylineOptionsInfo;
import arch.maps.utils.kml.KmlRenderer;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import event.module.base.map.StringHtml;

import java.util.ArrayList;
import java.util.List;

public class KmlMapRenderer extends KmlRenderer<GoogleMap, Marker, Polyline, Polygon, GroundOverlay> {

    private static final String TAG = "KmlMapRenderer";

    /**
     * Map size minus half the largest marker icon, in pixels; moveToKml passes these as the
     * viewport when fitting the bounds.
     */
    private final int mMapWidth;
    private final int mMapHeight;

    public KmlMapRenderer(GoogleMap map,
                          FragmentActivity activity,
                          int wMap,
                          int hMap) {

        super(map, activity);

        MobileLog.d(KmlMapRenderer.class,
                "create KmlMapRenderer with map bounds "
                        + "(w: " + wMap + ", h: " + hMap + ")");

        // getDimension returns pixels, and the cast truncates any fraction. Example: a 48 px
        // maximum icon gives 24, so a 1080 x 1920 map becomes 1056 x 1896.
        int markerHalfSize = (int) (
                activity.getResources().getDimension(R.dimen.map_icon_marker_max_size) / 2.0F);

        mMapWidth = wMap - markerHalfSize;
        mMapHeight = hMap - markerHalfSize;
    }

    @Override
    public void addLayerToMap() {
        // Camera fitting runs only after the base class has added the layer.
        super.addLayerToMap();
        moveToKml();
    }

    @Override
    protected void setMarkerInfo(KmlPlacemark placemark, Marker marker, String title, String snippet) {
        // Only the title is used; the snippet is ignored. HTML is stripped, then CRLF pairs and
        // lone LFs are removed, so "Start\r\nLine" becomes "StartLine"; a lone CR stays.
        String t = TextUtils.isEmpty(title)
                ? ""
                : StringHtml.stripHtml(title).replaceAll("\\r\\n", "").replaceAll("\\n", "");
        // A null or empty title, or one that is empty after cleaning, leaves the marker's existing
        // title unchanged.
        if (!TextUtils.isEmpty(t)) {
            marker.setTitle(t);
        }
    }

    @Override
    public void moveToKml() {
        final ArrayList<LatLngInfo> bounds = getKmlBounds();
        // With null or empty bounds there is nothing to fit, and LatLngBounds.Builder.build throws
        // when no point was included, so the camera stays put.
        if (bounds == null || bounds.isEmpty()) {
            return;
        }

        LatLngBounds.Builder kmlBoundsBuilder = new LatLngBounds.Builder();
        for (LatLngInfo cord : bounds) {
            kmlBoundsBuilder.include(parse(cord));
        }

        // The newLatLngBounds variant with explicit width and height works even before the map
        // view has been laid out; the padding here is 1 px.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
                kmlBoundsBuilder.build(), mMapWidth, mMapHeight, 1);
        getMap().moveCamera(cu);
    }

    @Override
    protected Marker addMarkerToMap(MarkerOptionsInfo data,
                                    boolean isVisible,
                                    boolean applyZIndex,
                                    float kmlLayerZIndex) {
        // Position, anchor and rotation come straight from the KML data; visibility, icon and
        // z-index are applied to the marker once it exists.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(parse(data.getLatLng()))
                .anchor(data.getAnchorU(), data.getAnchorV())
                .rotation(data.getRotation());
        Marker marker = getMap().addMarker(markerOptions);
        marker.setVisible(isVisible);
        // On a cache miss the marker keeps the default Google Maps pin.
        Bitmap bitmap = getImagesCache().get(data.getIconUrl());
        if (bitmap != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        // Without applyZIndex the object keeps the default z-index of 0.
        if (applyZIndex) {
            marker.setZIndex(kmlLayerZIndex);
        }

        return marker;
    }

    @Override
    protected Polyline addPolylineToMap(PolylineOptionsInfo data,
                                        boolean isVisible,
                                        boolean applyZIndex,
                                        float kmlLayerZIndex) {
        PolylineOptions polylineOptions = new PolylineOptions()
                .addAll(parse(data.getLatLngList()))
                .width(dip2px(data.getWidth()))
                .color(data.getColor());
        Polyline polyline = getMap().addPolyline(polylineOptions);
        polyline.setVisible(isVisible);
        if (applyZIndex) {
            polyline.setZIndex(kmlLayerZIndex);
        }

        return polyline;
    }

    @Override
    protected Polygon addPolygonToMap(PolygonOptionsInfo data,
                                      boolean isVisible,
                                      boolean applyZIndex,
                                      float kmlLayerZIndex) {
        final PolygonOptions polygonOptions = new PolygonOptions()
                .addAll(parse(data.getOuterCoordinates()));
        // Each inner boundary becomes a hole; an empty inner list gives a solid polygon.
        for (List<LatLngInfo> innerCords : data.getInnerCoordinates()) {
            polygonOptions.addHole(parse(innerCords));
        }
        polygonOptions.strokeColor(data.getStrokeColor());
        polygonOptions.fillColor(data.getFillColor());
        polygonOptions.strokeWidth(data.getStrokeWidth());
        final Polygon polygon = getMap().addPolygon(polygonOptions);
        polygon.setVisible(isVisible);

        if (applyZIndex) {
            polygon.setZIndex(kmlLayerZIndex);
        }

        return polygon;
    }

    @Override
    protected GroundOverlay attachGroundOverlayToMap(GroundOverlayOptionsInfo data) {
        final String imgUrl = data.getImgUrl();
        // The overlay image comes only from the cache; the LatLonBox gives its position.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getImagesCache().get(imgUrl));
        // The southwest and northeast corners define the overlay's bounds; the LatLngBounds
        // constructor rejects a southwest latitude above the northeast one.
        final GroundOverlayOptions options = new GroundOverlayOptions()
                .image(bitmapDescriptor)
                .positionFromBounds(new LatLngBounds(parse(data.getSouthwest()), parse(data.getNortheast())))
                .bearing(data.getBearing());
        GroundOverlay overlay = getMap().addGroundOverlay(options);
        // Overlay visibility comes from the data itself, while the other shapes take it as an
        // argument.
        overlay.setVisible(data.isVisible());
        return overlay;
    }

    @Override
    protected void addIconToMarker(Marker marker, String iconUrl, double iconScale) {
        // A null marker or an uncached icon returns without changing anything.
        if (marker == null) {
            return;
        }
        final Bitmap bitmap = getImagesCache().get(iconUrl);
        if (bitmap == null) {
            return;
        }
        final BitmapDescriptor bitmapDescriptor = scaleIcon(bitmap, iconScale);
        marker.setIcon(bitmapDescriptor);
    }

    @Override
    protected void moveToMapObject(Object marker) {
        // Only markers can be centred on; any other object is ignored.
        if (marker instanceof Marker) {
            Marker m = (Marker) marker;
            moveToLocation(getMap(),
                    m.getPosition().latitude, m.getPosition().longitude);
        }
    }

    @Override
    protected void removeFromMap(Object mapObject) {
        if (mapObject instanceof Marker) {
            ((Marker) mapObject).remove();
        }
        else if (mapObject instanceof Polyline) {
            ((Polyline) mapObject).remove();
        }
        else if (mapObject instanceof Polygon) {
            ((Polygon) mapObject).remove();
        }
        else if (mapObject instanceof GroundOverlay) {
            ((GroundOverlay) mapObject).remove();
        }
        else if (mapObject instanceof ArrayList) {
            // An ArrayList holds grouped map objects; each element goes back through
            // removeFromMap, so nested lists are removed too.
            for (Object mapObjectInner : ((ArrayList) mapObject)) {
                removeFromMap(mapObjectInner);
            }
        }
    }

    @Override
    protected void setMapObjectVisible(Object mapObject, boolean isVisible) {
        if (mapObject instanceof Marker) {
            ((Marker) mapObject).setVisible(isVisible);
        }
        else if (mapObject instanceof Polyline) {
            ((Polyline) mapObject).setVisible(isVisible);
        }
        else if (mapObject instanceof Polygon) {
            ((Polygon) mapObject).setVisible(isVisible);
        }
        else if (mapObject instanceof ArrayList) {
            // Same recursive dispatch as removeFromMap, covering markers, polylines, polygons and
            // ArrayLists; other types are left as they are.
            for (Object mapObjectInner : ((ArrayList) mapObject)) {
                setMapObjectVisible(mapObjectInner, isVisible);
            }
        }
    }

    /**
     * Passing false as the filter flag to createScaledBitmap scales without bilinear filtering.
     */
    private static BitmapDescriptor scaleIcon(Bitmap icon, Double iconScale) {
        // Sizes truncate toward zero; a 64 px icon at scale 0.5 becomes 32 px, and a side never
        // drops to 0 px, which createScaledBitmap rejects.
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(icon,
                Math.max(1, (int) ((double) icon.getWidth() * iconScale)),
                Math.max(1, (int) ((double) icon.getHeight() * iconScale)),
                false));
    }

    private static void moveToLocation(GoogleMap map, double latitude, double longitude) {
        // The current zoom is kept, so only the centre changes, with an animation.
        final CameraPosition cameraPosition = map.getCameraPosition();
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(latitude, longitude), cameraPosition.zoom));
    }

    private static LatLng parse(LatLngInfo data) {
        return new LatLng(data.getLatitude(), data.getLongitude());
    }

    /**
     * Input order is kept, because polylines and polygon rings take their vertex sequence from it.
     */
    private static List<LatLng> parse(Iterable<LatLngInfo> data) {
        final List<LatLng> result = new ArrayList<>();

        for (LatLngInfo item : data) {
            result.add(parse(item));
        }

        return result;
    }
}
