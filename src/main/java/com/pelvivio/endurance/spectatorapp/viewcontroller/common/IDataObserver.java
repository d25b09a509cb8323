/*
 * Source of an Observable stream of changes to data of type T.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.common;

import rx.Observable;

public interface IDataObserver<T> {
    Observable<T> dateChanges();
}
