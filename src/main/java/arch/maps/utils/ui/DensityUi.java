package arch.maps.utils.ui;

import android.content.Context;
import android.util.TypedValue;

public class DensityUi {

    /**
     * Density independent pixels to pixels of the context's screen.
     */
    public static float dip2px(Context context, float dip) {
        // Scales by the screen density: 16 dip at a density of 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
