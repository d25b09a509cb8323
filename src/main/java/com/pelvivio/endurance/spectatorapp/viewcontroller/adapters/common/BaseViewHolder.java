/*
 * Row holder that remembers the last item passed to updateItem and turns clicks on its row view
 * into (adapter position, item) pairs.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private T mItem;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void updateItem(T item) {
        this.mItem = item;
    }

    @NonNull
    public Observable<Pair<Integer, T>> clicks() {
        // A missing view, or one that already has a click listener, yields an empty stream instead
        // of click events.
        if (itemView == null || itemView.hasOnClickListeners()) {
            return Observable.empty();
        }
        return RxView.clicks(itemView)
                .map(aVoid -> new Pair<>(getAdapterPosition(), mItem));
    }

    public interface Builder<VH> {
        VH build(View itemView);
    }
}
