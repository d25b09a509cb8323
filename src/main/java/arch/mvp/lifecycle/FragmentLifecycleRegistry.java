/*
 * Watches one fragment by observing its androidx Lifecycle once the first provider registers,
 * turning create, start, stop and destroy events into dispatch calls and ignoring resume, pause
 * and any other event.
 */
package arch.mvp.lifecycle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import arch.mvp.LifecycleRegistry;

/**
 * Follows one fragment through its androidx Lifecycle, whose events come right after the
 * fragment's onCreate and onStart and right before its onStop and onDestroy.
 */
public class FragmentLifecycleRegistry extends LifecycleRegistry implements LifecycleEventObserver {
    private final Fragment mFragment;

    private FragmentLifecycleRegistry(Fragment fragment) {
        mFragment = fragment;
    }

    public static FragmentLifecycleRegistry of(Fragment fragment) {
        return new FragmentLifecycleRegistry(fragment);
    }

    @Override
    protected void startObserving() {
        // androidx brings an observer added late up to the lifecycle's current state, so it still
        // receives the events it missed.
        mFragment.getLifecycle().addObserver(this);
    }

    @Override
    protected void stopObserving() {
        mFragment.getLifecycle().removeObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                dispatchCreated(mFragment.getContext());
                break;
            case ON_START:
                dispatchStarted();
                break;
            case ON_STOP:
                dispatchStopped();
                break;
            case ON_DESTROY:
                // Destroy also removes this observer and clears the providers, so the registry
                // sends nothing more afterwards.
                dispatchDestroyed();
                break;
            default:
                break;
        }
    }
}
