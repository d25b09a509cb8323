/*
 * Contract for storing and reading a presenter's single data item.
 */
package com.pelvivio.endurance.spectatorapp.model.common.presenter;

public interface ModelPresenter<T> {
    void setData(T data);

    T getData();
}
