/*
 * Forwards seven of the fragment lifecycle events a FragmentManager reports to a single Callback,
 * each as one int from the Lifecycle set along with the fragment it concerns. An instance only
 * acts once it is registered with a FragmentManager. Every override checks the callback for null
 * first, so a null callback turns each event into a no-op. Events not overridden here, such as
 * attach or view creation, keep the empty behaviour of the base class.
 */
package arch.maps.utils.ui;

import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FragmentLifecycle extends FragmentManager.FragmentLifecycleCallbacks {

    /**
     * IntDef with SOURCE retention only lets lint check callers at build time; the values run from
     * 1 to 7 in the order a fragment normally passes through these states.
     */
    @IntDef({Lifecycle.Created, Lifecycle.Started, Lifecycle.Resumed, Lifecycle.Paused,
            Lifecycle.Stopped, Lifecycle.ViewDestroyed, Lifecycle.Destroyed
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Lifecycle {
        int Created = 1;
        int Started = 2;
        int Resumed = 3;
        int Paused = 4;
        int Stopped = 5;
        int ViewDestroyed = 6;
        int Destroyed = 7;
    }


    /**
     * Receives one call per reported event, on the thread the FragmentManager dispatches from.
     */
    public interface Callback {

        void onFragmentLifecycleCallback(@Lifecycle int lifecycle, Fragment fragment);
    }

    private Callback mCallback;

    /**
     * The callback may be null; events are then dropped rather than failing.
     */
    public FragmentLifecycle(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        if (mCallback != null) {
            mCallback.onFragmentLifecycleCallback(Lifecycle.Created, f);
        }
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        if (mCallback != null) {
            mCallback.onFragmentLifecycleCallback(Lifecycle.Started, f);
        }
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        if (mCallback != null) {
            mCallback.onFragmentLifecycleCallback(Lifecycle.Resumed, f);
        }
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        if (mCallback != null) {
            mCallback.onFragmentLifecycleCallback(Lifecycle.Paused, f);
        }
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        if (mCallback != null) {
            mCallback.onFragmentLifecycleCallback(Lifecycle.Stopped, f);
        }
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        if (mCallback != null) {
            mCallback.onFragmentLifecycleCallback(Lifecycle.ViewDestroyed, f);
        }
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        if (mCallback != null) {
            mCallback.onFragmentLifecycleCallback(Lifecycle.Destroyed, f);
        }
    }
}
