package event.module.base.map.common;

import android.content.Context;

import event.module.base.map.MapApplication;

public class DensityUtils {

    /**
     * This method converts density independent pixels to device specific
     * pixels.
     *
     * @param dipValue A value in dip to be converted to px
     * @return A value in px (pixels) unit
     */
    public static float dip2px(float dipValue) {
        return dip2px(MapApplication.getApplication(), dipValue);
    }

    /**
     * This method converts density independent pixels to device specific
     * pixels.
     *
     * @param context  Context
     * @param dipValue A value in dip to be converted to px
     * @return A value in px (pixels) unit
     */
    public static float dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 rounds to nearest when the caller truncates to int, e.g. 10dp at density 1.5
        // gives 15.5, which becomes 15.
        return dipValue * scale + 0.5f;
    }

    /**
     * This method converts device specific pixels to density independent
     * pixels.
     *
     * @param context Context
     * @param pxValue A value in px (pixels) unit to be converted to dip
     * @return A value in dip
     */
    public static float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        // The same 0.5 rounding offset applies here: 30px at density 2 gives 15.5.
        return pxValue / scale + 0.5f;
    }

}
