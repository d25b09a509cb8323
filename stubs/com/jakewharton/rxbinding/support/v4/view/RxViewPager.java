// Stand-in for com.jakewharton.rxbinding:rxbinding-support-v4 1.0.1's
// com.jakewharton.rxbinding.support.v4.view.RxViewPager, which is built on android.support; this one
// binds androidx's ViewPager.
package com.jakewharton.rxbinding.support.v4.view;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

import static com.jakewharton.rxbinding.internal.Preconditions.checkNotNull;

public final class RxViewPager {

    /**
     * The selected page of {@code view}: its current item at once on subscribe, then each page
     * selected after it.
     */
    @CheckResult
    @NonNull
    public static Observable<Integer> pageSelections(@NonNull final ViewPager view) {
        checkNotNull(view, "view == null");
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                MainThreadSubscription.verifyMainThread();
                final ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(position);
                        }
                    }
                };
                view.addOnPageChangeListener(listener);
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        view.removeOnPageChangeListener(listener);
                    }
                });
                subscriber.onNext(view.getCurrentItem());
            }
        });
    }

    private RxViewPager() {
        throw new AssertionError("No instances.");
    }
}
