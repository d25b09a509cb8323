package arch.pelvirel.draft;

/**
 * Lifecycle of an activity, posted as one State per framework callback.
 */
public abstract class ActivityLifecycle extends Lifecycle<ActivityLifecycle.State> {
    /**
     * Declared in framework callback order, CREATED first.
     */
    public enum State {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }
}
