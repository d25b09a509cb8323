// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (Play services maps, not usable here):
// holds what the factory was given; GoogleMap applies it to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng mTarget;
    final Float mZoom;
    final LatLngBounds mBounds;
    final int mWidth;
    final int mHeight;
    final int mPadding;
    final float mScrollX;
    final float mScrollY;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int width, int height, int padding,
                 float scrollX, float scrollY) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
        mScrollX = scrollX;
        mScrollY = scrollY;
    }

    /** Stand-in only: the bounds of a newLatLngBounds update, else null. */
    public LatLngBounds getBounds() {
        return mBounds;
    }

    /** Stand-in only: the size given with newLatLngBounds(bounds, width, height, padding). */
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getPadding() {
        return mPadding;
    }
}
