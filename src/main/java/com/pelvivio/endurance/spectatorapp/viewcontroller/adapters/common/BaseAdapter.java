/*
 * List-backed RecyclerView adapter that inflates one layout per row, builds holders through a
 * supplied builder and pushes each row's item into its holder on bind. It also merges the click
 * streams of attached holders into one subject, exposed by itemClicks, that emits the adapter
 * position together with the item. A holder's click subscription is made when its view attaches
 * and released when it detaches. Detaching the adapter from its RecyclerView completes the
 * subject. The data list is held by reference, so removeItem changes the caller's own list.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class BaseAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {

    protected List<T> mData;

    private int mLayoutResId;
    private BaseViewHolder.Builder<VH> mBuilder;
    private final PublishSubject<Pair<Integer, T>> mItemClickSubject = PublishSubject.create();
    /**
     * Holds the click subscription of each attached holder so that detaching can release it.
     */
    private final Map<VH, Subscription> mSubscriptionMap = new ArrayMap<>();


    public BaseAdapter(List<T> data, int layoutResId, BaseViewHolder.Builder<VH> builder) {
        this.mData = data;
        this.mLayoutResId = layoutResId;
        this.mBuilder = builder;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        return mBuilder.build(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder != null) {
            holder.updateItem(getItem(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        Subscription subscription = holder.clicks().subscribe(mItemClickSubject);
        mSubscriptionMap.put(holder, subscription);
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        Subscription subscription = mSubscriptionMap.get(holder);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mSubscriptionMap.clear();
        // Completing the subject ends every itemClicks subscriber; a completed subject emits
        // nothing more, even if the adapter is attached again.
        mItemClickSubject.onCompleted();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing when the list is null or the position is at or past its
     * end, for example position 5 on a 5-item list.
     */
    @Nullable
    public T getItem(int position) {
        if (mData != null && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    /**
     * Linear search by equals that returns the first match; a null object or an empty list gives
     * -1.
     */
    public int getItemPosition(T object) {
        if (object == null || getItemCount() == 0) {
            return -1;
        }
        for (int i = 0; i < mData.size(); i++) {
            T item = mData.get(i);
            if (item != null && item.equals(object)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Out-of-range positions are ignored. Otherwise only the removed row is animated, through
     * notifyItemRemoved.
     */
    public void removeItem(int position) {
        if (mData == null || mData.isEmpty() || position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public boolean contains(T object) {
        if (mData == null || mData.isEmpty()) {
            return false;
        }
        return mData.contains(object);
    }

    public boolean isEmpty() {
        return mData == null || mData.isEmpty();
    }

    public Observable<Pair<Integer, T>> itemClicks() {
        return mItemClickSubject;
    }
}
