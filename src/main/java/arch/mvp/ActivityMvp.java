package arch.mvp;

import android.app.Activity;

import arch.mvp.lifecycle.ActivityLifecycleRegistry;

public class ActivityMvp {
    /**
     * Binds a presenter container to the lifecycle of the given activity; call create before the
     * activity's super.onCreate so the presenter sees its onCreate.
     */
    public static PresenterContainer of(Activity activity) {
        // Each call builds a new registry and container, so call it once per activity and keep the
        // result.
        return PresenterContainerProvider.of(ActivityLifecycleRegistry.of(activity));
    }
}
