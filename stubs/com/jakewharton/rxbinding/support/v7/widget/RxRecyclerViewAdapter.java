// Stand-in for com.jakewharton.rxbinding:rxbinding-recyclerview-v7 1.0.1's
// com.jakewharton.rxbinding.support.v7.widget.RxRecyclerViewAdapter, which is built on
// android.support; this one binds androidx's RecyclerView.Adapter.
package com.jakewharton.rxbinding.support.v7.widget;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

import static com.jakewharton.rxbinding.internal.Preconditions.checkNotNull;

public final class RxRecyclerViewAdapter {

    /**
     * The adapter itself: at once on subscribe, then each time it reports its data set changed
     * ({@code notifyDataSetChanged}); changes of single items or ranges are not data changes.
     */
    @CheckResult
    @NonNull
    public static <T extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> Observable<T> dataChanges(
            @NonNull final T adapter) {
        checkNotNull(adapter, "adapter == null");
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                MainThreadSubscription.verifyMainThread();
                final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(adapter);
                        }
                    }
                };
                adapter.registerAdapterDataObserver(observer);
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        adapter.unregisterAdapterDataObserver(observer);
                    }
                });
                subscriber.onNext(adapter);
            }
        });
    }

    private RxRecyclerViewAdapter() {
        throw new AssertionError("No instances.");
    }
}
