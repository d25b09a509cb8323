// Stand-in for com.jakewharton.rxbinding:rxbinding-support-v4 1.0.1's
// com.jakewharton.rxbinding.support.v4.widget.RxSwipeRefreshLayout, which is built on
// android.support; this one binds androidx's SwipeRefreshLayout.
package com.jakewharton.rxbinding.support.v4.widget;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

import static com.jakewharton.rxbinding.internal.Preconditions.checkNotNull;

public final class RxSwipeRefreshLayout {

    /**
     * One {@code null} per refresh the user pulls. The layout holds one listener, so an earlier
     * listener is replaced while subscribed and cleared on unsubscribe.
     */
    @CheckResult
    @NonNull
    public static Observable<Void> refreshes(@NonNull final SwipeRefreshLayout view) {
        checkNotNull(view, "view == null");
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                MainThreadSubscription.verifyMainThread();
                view.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                        }
                    }
                });
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.setOnRefreshListener(null);
                    }
                });
            }
        });
    }

    private RxSwipeRefreshLayout() {
        throw new AssertionError("No instances.");
    }
}
