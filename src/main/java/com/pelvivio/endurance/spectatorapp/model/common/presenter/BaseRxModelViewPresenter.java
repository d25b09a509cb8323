/*
 * Connects an RxJava Observable to a view that can show loading. bindData cancels any earlier
 * stream, shows loading on subscribe and moves each item to the main thread, where onNext passes
 * it to showData and so to the view's onBind. Loading is hidden on error or completion. The single
 * Subscription is also cancelled by unsubscribe, which the base class calls on every takeView and
 * dropView.
 */
package com.pelvivio.endurance.spectatorapp.model.common.presenter;

import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.common.view.ProgressModelView;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public abstract class BaseRxModelViewPresenter<T, V extends ProgressModelView<T>> extends BaseModelViewPresenter<T, V> implements RxModelViewPresenter<T>, Observer<T> {
    private static final String TAG = BaseRxModelViewPresenter.class.getSimpleName();

    private Subscription mSubscription;

    @Override
    public void unsubscribe() {
        unsubscribeData();
    }

    private void unsubscribeData() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void bindData(Observable<T> observable) {
        // Cancelling first keeps at most one live stream, so items from an older observable cannot
        // overwrite newer data.
        unsubscribeData();

        mSubscription = bindUI(observable).subscribe(this);
    }

    private Observable<T> bindUI(Observable<T> observable) {
        // The subscribe callback runs on the subscribing thread and reads getView() twice, so the
        // view may become null between the check and the call; the other callbacks run on the
        // main thread.
        return observable
                .doOnSubscribe(() -> {
                    if (getView() != null) {
                        getView().showLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> {
                    V view = getView();
                    if (view != null) {
                        view.hideLoading();
                    }
                })
                .doOnCompleted(() -> {
                    V view = getView();
                    if (view != null) {
                        view.hideLoading();
                    }
                });
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // doOnError has already hidden loading, so only logging is left to do here.
        Log.d(TAG, "bind data error", e);
    }

    @Override
    public void onNext(T data) {
        showData(data);
    }
}
