// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (Play services maps, not usable here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** The bitmap the descriptor was made from (stand-in only, so tests can read marker icons). */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
