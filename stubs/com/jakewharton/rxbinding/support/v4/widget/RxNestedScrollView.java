// Stand-in for com.jakewharton.rxbinding:rxbinding-support-v4 1.0.1's
// com.jakewharton.rxbinding.support.v4.widget.RxNestedScrollView, which is built on android.support;
// this one binds androidx's NestedScrollView and emits the served rxbinding's ViewScrollChangeEvent.
package com.jakewharton.rxbinding.support.v4.widget;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.jakewharton.rxbinding.view.ViewScrollChangeEvent;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

import static com.jakewharton.rxbinding.internal.Preconditions.checkNotNull;

public final class RxNestedScrollView {

    /**
     * Scroll changes of {@code view}, one event per change. The view holds one listener, so an
     * earlier listener is replaced while subscribed and cleared on unsubscribe.
     */
    @CheckResult
    @NonNull
    public static Observable<ViewScrollChangeEvent> scrollChangeEvents(@NonNull final NestedScrollView view) {
        checkNotNull(view, "view == null");
        return Observable.create(new Observable.OnSubscribe<ViewScrollChangeEvent>() {
            @Override
            public void call(final Subscriber<? super ViewScrollChangeEvent> subscriber) {
                MainThreadSubscription.verifyMainThread();
                view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                               int oldScrollX, int oldScrollY) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(ViewScrollChangeEvent.create(v, scrollX, scrollY,
                                    oldScrollX, oldScrollY));
                        }
                    }
                });
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
                    }
                });
            }
        });
    }

    private RxNestedScrollView() {
        throw new AssertionError("No instances.");
    }
}
