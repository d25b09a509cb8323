/*
 * Adapter whose rows follow an Observable of lists: each emitted list is delivered on the main
 * thread and replaces the adapter data. It also records the holders it creates and replays them
 * through viewHolders, an Observable it serves itself. itemDataChanges uses this to merge the data
 * changes reported by row views into (adapter position, value) pairs. Holders join the record when
 * they are created and leave it when their view detaches. Errors and completion of the list stream
 * are only logged.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common;

import android.util.Log;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IDataObserver;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.MainThreadSubscription;
import rx.android.schedulers.AndroidSchedulers;

public class RxModelAdapter<T> extends ModelAdapter<T> implements
        Observable.OnSubscribe<ModelViewHolder<T>>, Observer<List<T>> {

    private static final String TAG = "RxModelAdapter";
    /**
     * Holds the holders created here whose views have not detached since; the list is replayed to
     * each new viewHolders subscriber.
     */
    private List<ModelViewHolder<T>> mHolderList = new ArrayList<>();

    /**
     * Only one subscriber is kept: subscribing again replaces it, and unsubscribing sets it back
     * to null.
     */
    private Subscriber<? super ModelViewHolder<T>> mSubscriber;
    private Subscription mSubscription;

    public RxModelAdapter(int layoutResId) {
        this(null, layoutResId);
    }

    public RxModelAdapter(Observable<List<T>> data, int layoutResId) {
        super(new ArrayList<>(), layoutResId);
        setDataSource(data);
    }

    public void setDataSource(Observable<List<T>> data) {
        // Dropping the previous source first keeps at most one stream feeding the adapter. A null
        // source leaves the current data in place with no feed.
        clearDataSource();
        if (data == null) {
            return;
        }
        mSubscription = data.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    public void clearDataSource() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    public ModelViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        ModelViewHolder<T> holder = super.onCreateViewHolder(parent, viewType);
        addHolder(holder);
        return holder;
    }

    private void addHolder(ModelViewHolder<T> holder) {
        if (mHolderList.contains(holder)) {
            return;
        }
        mHolderList.add(holder);
        // New holders are pushed to the current viewHolders subscriber, if there is one, so rows
        // created after subscribing also report changes.
        if (mSubscriber != null) {
            mSubscriber.onNext(holder);
        }
    }

    private void removeHolder(ModelViewHolder<T> holder) {
        if (!mHolderList.contains(holder)) {
            return;
        }
        mHolderList.remove(holder);
    }

    private Observable<ModelViewHolder<T>> viewHolders() {
        return Observable.create(this);
    }

    @Override
    public void call(Subscriber<? super ModelViewHolder<T>> subscriber) {
        // verifyMainThread throws when this is reached from any other thread, so viewHolders must
        // be subscribed on the main thread.
        MainThreadSubscription.verifyMainThread();
        mSubscriber = subscriber;
        mSubscriber.add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
                mSubscriber = null;
            }
        });
        if (mHolderList != null && !mHolderList.isEmpty()) {
            for (ModelViewHolder<T> holder : mHolderList) {
                if (mSubscriber != null) {
                    mSubscriber.onNext(holder);
                }
            }
        }
    }

    public Observable<Pair<Integer, T>> itemDataChanges() {
        return viewHolders().flatMap(this::itemDataChanges);
    }

    private Observable<Pair<Integer, T>> itemDataChanges(ModelViewHolder<T> holder) {
        IDataObserver<T> dataObserver = null;
        // Rows whose view does not implement IDataObserver add nothing to the merged stream.
        if (holder.itemView instanceof IDataObserver) {
            dataObserver = (IDataObserver<T>) holder.itemView;
        }
        if (dataObserver == null) {
            return Observable.empty();
        }
        // The position is read when each change arrives, so it reflects the row's current adapter
        // position.
        return dataObserver.dateChanges()
                .map(data -> new Pair<>(holder.getAdapterPosition(), data));
    }

    @Override
    public void onViewDetachedFromWindow(ModelViewHolder<T> holder) {
        super.onViewDetachedFromWindow(holder);
        removeHolder(holder);
    }

    @Override
    public void onCompleted() {
        Log.d(TAG, "bind data complete");
    }

    /**
     * After an error the source stream has ended, so the adapter keeps its last list until
     * setDataSource is called again.
     */
    @Override
    public void onError(Throwable e) {
        Log.d(TAG, "bind data error", e);
    }

    @Override
    public void onNext(List<T> data) {
        setData(data);
    }

}
