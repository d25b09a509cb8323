/*
 * Stand-in for rxbinding-support-v4 1.0.1's RxNestedScrollView, which is built on android.support;
 * this one does the same on androidx's NestedScrollView: scrollChangeEvents emits a
 * ViewScrollChangeEvent (the served rxbinding core) for each scroll change while subscribed, and
 * removes its listener on unsubscribe.
 */
package com.jakewharton.rxbinding.support.v4.widget;

import androidx.core.widget.NestedScrollView;

import com.jakewharton.rxbinding.view.ViewScrollChangeEvent;

import rx.Observable;
import rx.android.MainThreadSubscription;

public final class RxNestedScrollView {

    private RxNestedScrollView() {
    }

    public static Observable<ViewScrollChangeEvent> scrollChangeEvents(final NestedScrollView view) {
        return Observable.unsafeCreate(subscriber -> {
            MainThreadSubscription.verifyMainThread();
            view.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                    (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(ViewScrollChangeEvent.create(v, scrollX, scrollY, oldScrollX, oldScrollY));
                        }
                    });
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    view.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
                }
            });
        });
    }
}
