/*
 * Contract for feeding a presenter its data from an RxJava Observable.
 */
package com.pelvivio.endurance.spectatorapp.model.common.presenter;

import rx.Observable;

public interface RxModelViewPresenter<T> {
    void bindData(Observable<T> observable);
}
