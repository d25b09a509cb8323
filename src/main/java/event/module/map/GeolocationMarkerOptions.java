/*
 * Builds the Google Maps MarkerOptions and CircleOptions that describe one tracked position before
 * it is placed on the map. The base options class drives the build and calls these hooks for
 * anchor, circle style, position, radius, visibility, icon, title and snippet. The fluent setters
 * are overridden only so that chains keep returning this subclass type. Location checks go through
 * the MapUtils instance that setupMapUtils installs.
 */
package event.module.map;

import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import event.module.base.map.IMapUtils;
import event.module.base.map.common.BaseGeolocationMarkerOptions;

public class GeolocationMarkerOptions
        extends BaseGeolocationMarkerOptions<MarkerOptions, CircleOptions> {

    private static final String TAG = "GeolocationMarkerOptions";
    /**
     * Assigned only in setupMapUtils; verify dereferences it, so verify must not run before that
     * hook has been called.
     */
    private IMapUtils mMapUtils;

    public GeolocationMarkerOptions(Location initPosition) {
        super(initPosition);
    }

    @Override
    protected void setupMapUtils() {
        // With MapUtils, verify returns the location exactly as given.
        mMapUtils = new MapUtils();
    }

    protected Location verify(Location position) {
        return mMapUtils.verify(position);
    }

    /**
     * Covariant return: callers can chain location(...).icon(...).title(...) without casting back
     * from the base type.
     */
    @Override
    public GeolocationMarkerOptions location(Location position) {
        super.location(position);
        return this;
    }

    @Override
    public GeolocationMarkerOptions icon(Bitmap avatar) {
        super.icon(avatar);
        return this;
    }

    @Override
    public GeolocationMarkerOptions title(String title) {
        super.title(title);
        return this;
    }

    @Override
    public GeolocationMarkerOptions snippet(String subTitle) {
        super.snippet(subTitle);
        return this;
    }

    @Override
    protected MarkerOptions createMarkerOptions(float offsetX, float offsetY) {
        // Only the anchor is set at creation; position, icon, visibility and text are applied
        // through the other hooks.
        return new MarkerOptions().anchor(offsetX, offsetY);
    }

    @Override
    protected CircleOptions createCircleOptions(int primaryColor,
                                                float circleStrokeWidth,
                                                int circleFillColor, float circleZIndex) {
        // Circle style is fixed at creation: stroke colour, stroke width, fill colour and z-index
        // all come from the caller's arguments.
        return new CircleOptions()
                .strokeColor(primaryColor)
                .strokeWidth(circleStrokeWidth)
                .fillColor(circleFillColor)
                .zIndex(circleZIndex);
    }

    @Override
    protected void setMarkerPosition(MarkerOptions options, Location position) {
        options.position(new LatLng(position.getLatitude(), position.getLongitude()));
        // Z-index 1 is set every time a position is applied. This keeps the pin above shapes left
        // at the default z-index of 0.
        options.zIndex(1);
    }

    @Override
    protected void setCirclePosition(CircleOptions options, Location position) {
        options.center(new LatLng(position.getLatitude(), position.getLongitude()));
    }

    @Override
    protected void setCircleRadius(CircleOptions options, double radius) {
        options.radius(radius);
    }

    @Override
    protected void setCircleVisible(CircleOptions options, boolean visible) {
        options.visible(visible);
    }

    @Override
    protected void setMarkerVisible(MarkerOptions options, boolean visible) {
        options.visible(visible);
    }

    @Override
    protected void setMarkerAnchor(MarkerOptions options, float markerOffsetX, float markerOffsetY) {
        // Repeats the anchor call made at creation, so the base class can change the anchor on
        // options that already exist.
        options.anchor(markerOffsetX, markerOffsetY);
    }


    @Override
    protected void setMarkerIcon(MarkerOptions options, Bitmap pinFace) {
        options.icon(BitmapDescriptorFactory.fromBitmap(pinFace));
    }

    @Override
    protected void setMarkerTitle(MarkerOptions options, String title) {
        options.title(title);
    }

    @Override
    protected void setMarkerSnippet(MarkerOptions options, String snippet) {
        options.snippet(snippet);
    }
}
