/*
 * Observer whose state of type S can be set and read.
 */
package arch.pelvirel.draft;

public interface LifecycleObserver<S> {
    void setState(S state);

    S getState();
}
