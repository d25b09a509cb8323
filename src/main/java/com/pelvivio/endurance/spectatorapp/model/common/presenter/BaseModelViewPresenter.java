/*
 * Holds one data item for a view and pushes it into the view through onBind whenever a view is
 * taken or new data is shown, skipping the push while either is null.
 */
package com.pelvivio.endurance.spectatorapp.model.common.presenter;

import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IModelView;

public abstract class BaseModelViewPresenter<T, V extends IModelView<T>> extends BaseViewPresenter<V> implements ModelPresenter<T> {
    private T mData;

    @Override
    public void takeView(V view) {
        super.takeView(view);
        showData();
    }

    @Override
    public void dropView(V view) {
        super.dropView(view);
        // Because the data is cleared here, a view taken later shows nothing until new data
        // arrives.
        mData = null;
    }

    @Override
    public void setData(T data) {
        this.mData = data;
    }

    protected void showData(T data) {
        setData(data);
        showData();
    }

    @Override
    public T getData() {
        return mData;
    }

    protected void showData() {
        V view = getView();
        if (view == null) return;

        T data = getData();
        if (data == null) return;

        view.onBind(data);
    }
}
