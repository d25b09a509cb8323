/*
 * Start and stop hooks; BaseViewPresenter calls them around each view change.
 */
package com.pelvivio.endurance.spectatorapp.model.common.presenter;

public interface Presenter {
    void subscribe();

    void unsubscribe();
}
