/*
 * Stores the current view, unsubscribing before each change and subscribing again once a new view
 * is set.
 */
package com.pelvivio.endurance.spectatorapp.model.common.presenter;

public abstract class BaseViewPresenter<V> implements ViewPresenter<V>, Presenter {
    private V mView;

    @Override
    public void takeView(V view) {
        unsubscribe();
        mView = view;
        subscribe();
    }

    @Override
    public void dropView(V view) {
        unsubscribe();
        mView = null;
    }

    @Override
    public V getView() {
        return mView;
    }
}
