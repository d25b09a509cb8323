/*
 * Declares adding and removing observers and posting a state of type S.
 */
package arch.pelvirel.draft;

public abstract class Lifecycle<S> {
    public Lifecycle() {
    }

    public abstract void addObserver(LifecycleObserver<S> observer);

    public abstract void removeObserver(LifecycleObserver<S> observer);

    public abstract void postState(S state);
}
