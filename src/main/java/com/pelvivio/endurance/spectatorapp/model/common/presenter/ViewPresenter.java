/*
 * Contract for attaching, detaching and reading a presenter's current view.
 */
package com.pelvivio.endurance.spectatorapp.model.common.presenter;

public interface ViewPresenter<V> {
    void takeView(V view);

    void dropView(V view);

    V getView();
}
