/*
 * Holds one presenter built by reflection and hooks the owning provider into a lifecycle registry
 * when that presenter is created.
 */
package arch.anmobile.mvp;

import arch.mvp.LifecycleRegistry;
import arch.mvp.Presenter;
import arch.mvp.PresenterContainerProvider;

public class PresenterContainer {
    private final PresenterContainerProvider provider;

    LifecycleRegistry lifecycleRegistry;
    Presenter presenter;

    PresenterContainer(PresenterContainerProvider provider, LifecycleRegistry lifecycleRegistry) {
        this.provider = provider;
        this.lifecycleRegistry = lifecycleRegistry;
    }

    /**
     * The presenter class needs an accessible no-argument constructor; reflection failures become
     * a RuntimeException, and each call replaces the stored presenter and registers the provider
     * again.
     */
    public <T extends Presenter<V>, V extends View> T create(Class<T> clazz) {
        try {
            presenter = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Unable to create instance of " + clazz);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to create instance of " + clazz);
        }
        lifecycleRegistry.registerProvider(provider);
        return (T)presenter;
    }
}
