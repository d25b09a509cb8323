package arch.mvp;

import androidx.fragment.app.Fragment;

import arch.mvp.lifecycle.FragmentLifecycleRegistry;

public class FragmentMvp {
    /**
     * Binds a presenter container to the lifecycle of the given fragment; call create from
     * onAttach so the presenter sees the fragment's onCreate.
     */
    public static PresenterContainer of(Fragment fragment) {
        // Each call builds a new registry and container, so call it once per fragment and keep the
        // result.
        return PresenterContainerProvider.of(FragmentLifecycleRegistry.of(fragment));
    }
}
