package pelvirel.device;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.DimenRes;

public class DeviceUtils {

    /**
     * Reads a dimension resource and returns it in dp, rounded, whatever unit the resource was
     * declared in.
     */
    public static int getDp(Context context, @DimenRes int dimenRes) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // getDimension returns pixels; 48px at density 2.0 gives 24dp.
        return Math.round(context.getResources().getDimension(dimenRes) / metrics.density);
    }

    public static int dpToPx(Context context, int dp) {
        // 10dp at density 1.5 gives 15px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
