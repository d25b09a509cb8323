/*
 * Converts between dp and px with the display density. The one-argument variant reads the density
 * through the application context.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.EventApp;

public class DensityUtils {

    public static float dip2px(float dpValue) {
        return dip2px(EventApp.getApplication(), dpValue);
    }

    public static float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 but still returns a float, so nothing is rounded. With density 2.0, 10 dp gives
        // 20.5.
        return (dpValue * scale + 0.5f);
    }

    public static float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (pxValue / scale + 0.5f);
    }
}
