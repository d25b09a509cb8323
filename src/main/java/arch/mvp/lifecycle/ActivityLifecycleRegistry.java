/*
 * Watches one activity through its application's activity lifecycle callbacks, which report every
 * activity of the application, and keeps only the events of this one activity. Observation starts
 * on the first provider registration and ends on this activity's destroy, when the callbacks are
 * unregistered from the application. Only created, started, stopped and destroyed are forwarded;
 * resume, pause and state saving are ignored.
 */
package arch.mvp.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import arch.mvp.LifecycleRegistry;

/**
 * Follows one activity through its application's activity lifecycle callbacks, which the
 * activity's own onCreate, onStart, onStop and onDestroy send.
 */
public class ActivityLifecycleRegistry extends LifecycleRegistry implements Application.ActivityLifecycleCallbacks {
    private final Activity mActivity;

    private ActivityLifecycleRegistry(Activity activity) {
        mActivity = activity;
    }

    public static ActivityLifecycleRegistry of(Activity activity) {
        return new ActivityLifecycleRegistry(activity);
    }

    @Override
    protected void startObserving() {
        mActivity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    protected void stopObserving() {
        mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Reference comparison: another instance of the same activity class, such as one recreated
        // after a configuration change, is not this registry's activity.
        if (activity == mActivity) {
            dispatchCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == mActivity) {
            dispatchStarted();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == mActivity) {
            dispatchStopped();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) {
            dispatchDestroyed();
        }
    }
}
