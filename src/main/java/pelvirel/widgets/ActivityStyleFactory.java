package pelvirel.widgets;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Window styling only, so it may run before the activity's super.onCreate: the content is laid
 * out under the status bar, which is drawn in the given color.
 */
public class ActivityStyleFactory {

    public static void buildTransparentStatusBarColor(Activity activity, @ColorInt int color) {
        Window window = activity.getWindow();
        // While the translucent flag is set, the color set below is not applied, so it is cleared
        // first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN draws the content under the status bar. LAYOUT_STABLE keeps the insets
        // steady when the bars change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set above.
        window.setStatusBarColor(color);
    }

    public static void buildTransparentStatusBar(Activity activity, @ColorRes int colorRes) {
        buildTransparentStatusBarColor(activity, ContextCompat.getColor(activity, colorRes));
    }
}
