package arch.pelvirel.mvp;

import android.app.Activity;

import arch.mvp.PresenterContainer;

public class ActivityMvp {
    /**
     * Same as arch.mvp.ActivityMvp.of: call create before the activity's super.onCreate.
     */
    public static PresenterContainer of(Activity activity) {
        // Delegates, so both packages use one container type and one lifecycle.
        return arch.mvp.ActivityMvp.of(activity);
    }
}
