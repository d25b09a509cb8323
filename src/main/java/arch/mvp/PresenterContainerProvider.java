/*
 * Ties one container to a registry's dispatch calls: of builds a provider and a container that
 * point at each other, and each host event reaches the container's presenter through its
 * package-private perform methods.
 */
package arch.mvp;

import android.content.Context;

/**
 * Passes the host's lifecycle, as a LifecycleRegistry reports it, to the presenter of its
 * container.
 */
public class PresenterContainerProvider {
    private PresenterContainer mContainer;

    private PresenterContainerProvider() {
    }

    public static PresenterContainer of(LifecycleRegistry lifecycleRegistry) {
        PresenterContainerProvider provider = new PresenterContainerProvider();
        provider.mContainer = new PresenterContainer(provider, lifecycleRegistry);
        return provider.mContainer;
    }

    void onHostCreated(Context context) {
        // A registry may dispatch before create has set the presenter; such events are dropped,
        // not queued.
        if (mContainer.mPresenter != null) {
            mContainer.mPresenter.performCreated(context);
        }
    }

    void onHostStarted() {
        if (mContainer.mPresenter != null) {
            mContainer.mPresenter.performStarted();
        }
    }

    void onHostStopped() {
        if (mContainer.mPresenter != null) {
            mContainer.mPresenter.performStopped();
        }
    }

    void onHostDestroyed() {
        if (mContainer.mPresenter != null) {
            mContainer.mPresenter.performDestroyed();
        }
    }
}
