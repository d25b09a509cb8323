package arch.mvp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle of one host (activity or fragment) as the presenters see it. A subclass watches its
 * host from the first registered provider on, and calls the dispatch methods.
 */
public abstract class LifecycleRegistry {
    /**
     * Providers get each event in the order they registered.
     */
    private final List<PresenterContainerProvider> mProviders = new ArrayList<>();

    protected abstract void startObserving();

    protected abstract void stopObserving();

    /**
     * A provider already registered is ignored; the first one starts observing, so the host is
     * watched only while some provider is registered.
     */
    public void registerProvider(PresenterContainerProvider provider) {
        if (mProviders.contains(provider)) {
            return;
        }
        mProviders.add(provider);
        if (mProviders.size() == 1) {
            startObserving();
        }
    }

    protected void dispatchCreated(Context context) {
        for (PresenterContainerProvider provider : mProviders) {
            provider.onHostCreated(context);
        }
    }

    protected void dispatchStarted() {
        for (PresenterContainerProvider provider : mProviders) {
            provider.onHostStarted();
        }
    }

    protected void dispatchStopped() {
        for (PresenterContainerProvider provider : mProviders) {
            provider.onHostStopped();
        }
    }

    /**
     * The host is gone: the presenters are destroyed and the registry stops watching it.
     */
    protected void dispatchDestroyed() {
        // Observing stops before the presenters are destroyed; clearing the providers afterwards
        // lets a later registerProvider start observing again.
        stopObserving();
        for (PresenterContainerProvider provider : mProviders) {
            provider.onHostDestroyed();
        }
        mProviders.clear();
    }
}
