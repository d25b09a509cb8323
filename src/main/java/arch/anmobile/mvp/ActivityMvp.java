/*
 * Gets the presenter container for an activity by wrapping the activity's lifecycle registry
 * through PresenterContainerProvider.
 */
package arch.anmobile.mvp;

import android.app.Activity;

import arch.mvp.PresenterContainer;
import arch.mvp.PresenterContainerProvider;
import arch.mvp.lifecycle.ActivityLifecycleRegistry;

public class ActivityMvp {
    public static PresenterContainer of(Activity activity) {
        return PresenterContainerProvider.of(ActivityLifecycleRegistry.of(activity));
    }
}
