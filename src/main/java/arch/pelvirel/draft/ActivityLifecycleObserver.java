/*
 * Lifecycle observer fixed to ActivityLifecycle.State values.
 */
package arch.pelvirel.draft;

public interface ActivityLifecycleObserver extends LifecycleObserver<ActivityLifecycle.State> {
}
