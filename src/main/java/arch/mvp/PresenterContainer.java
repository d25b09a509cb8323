/*
 * Creates a host's presenter by reflection, then registers the container's provider with the
 * host's lifecycle registry, which from then on forwards host events to that presenter.
 */
package arch.mvp;

/**
 * Creates the presenter of one host and hands it to the host's LifecycleRegistry through its
 * provider.
 */
public class PresenterContainer {
    private final PresenterContainerProvider mProvider;
    private final LifecycleRegistry mLifecycleRegistry;

    /**
     * Package-visible so the provider can read it; null until create runs, and until then the
     * provider drops every host event.
     */
    Presenter mPresenter;

    PresenterContainer(PresenterContainerProvider provider, LifecycleRegistry lifecycleRegistry) {
        mProvider = provider;
        mLifecycleRegistry = lifecycleRegistry;
    }

    public <T extends Presenter<V>, V extends View> T create(Class<T> clazz) {
        try {
            mPresenter = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Unable to create instance of " + clazz, e);
        }
        mLifecycleRegistry.registerProvider(mProvider);
        return (T) mPresenter;
    }
}
