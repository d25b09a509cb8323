// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (Play services maps draws nothing here):
// records what is added (markers, polylines, polygons, circles, ground overlays, see MapObjects),
// applies camera updates to a plain camera position, takes the size of its fragment's view (as the
// library's map does, for bounds without a size and for the projection) and keeps the listeners it
// is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapObjects;
import com.google.android.gms.maps.model.Marker;

public final class GoogleMap extends MapObjects {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private CameraUpdate mLastCameraUpdate;
    private boolean mMyLocationEnabled;
    private final UiSettings mUiSettings = new UiSettings();
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;
    private int mViewWidth;
    private int mViewHeight;

    public void moveCamera(CameraUpdate update) {
        mLastCameraUpdate = update;
        LatLng target = mCameraPosition.target;
        float zoom = mCameraPosition.zoom;
        if (update.mBounds != null) {
            target = update.mBounds.getCenter();
            zoom = boundsZoom(update.mBounds, update.mWidth > 0 ? update.mWidth : mViewWidth,
                    update.mHeight > 0 ? update.mHeight : mViewHeight, update.mPadding);
        } else if (update.mTarget != null) {
            target = update.mTarget;
        }
        if (update.mZoom != null) {
            zoom = update.mZoom;
        }
        // Pixels are turned into degrees linearly, which matches the library's Mercator scroll
        // only near the equator.
        if (update.mScrollX != 0 || update.mScrollY != 0) {
            double scale = 256 * Math.pow(2, zoom);
            target = new LatLng(target.latitude - update.mScrollY / scale * 360.0,
                    target.longitude + update.mScrollX / scale * 360.0);
        }
        mCameraPosition = new CameraPosition(target, zoom, mCameraPosition.tilt, mCameraPosition.bearing);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Applies the update at once and calls onFinish before returning, unlike the library, which
     * animates over durationMs and calls back later.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** Stand-in only: the last update given to moveCamera or animateCamera. */
    public CameraUpdate getLastCameraUpdate() {
        return mLastCameraUpdate;
    }

    public Projection getProjection() {
        return new Projection(mCameraPosition, mViewWidth, mViewHeight);
    }

    /** The size of the map's view, from SupportMapFragment's layout. */
    void setViewSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /** Stand-in only: a tap on a marker, as the library would report it. */
    public boolean clickMarker(Marker marker) {
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }

    /** Stand-in only: a tap on the map away from markers. */
    public void clickMap(LatLng latLng) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(latLng);
        }
    }

    private static float boundsZoom(LatLngBounds bounds, int width, int height, int padding) {
        // Without a size the stand-in fits the bounds into 256 px, one world tile.
        int w = Math.max(1, (width > 0 ? width : 256) - 2 * padding);
        int h = Math.max(1, (height > 0 ? height : 256) - 2 * padding);
        double lngSpan = Math.max(1e-9, bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latSpan = Math.max(1e-9, bounds.northeast.latitude - bounds.southwest.latitude) / 180.0;
        double zoom = Math.min(Math.log(w / 256.0 / lngSpan), Math.log(h / 256.0 / latSpan)) / Math.log(2);
        return (float) Math.max(0, Math.min(21, zoom));
    }
}
