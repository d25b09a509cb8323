/*
 * Feeds a RecyclerView from an in-memory list. It inflates one fixed layout per row and hands each
 * view to a caller-supplied builder that creates the holder. Binding looks up the item at the
 * row's position and passes it to the holder's bind method, so how a row is drawn is decided
 * entirely by the holder subclass.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic data only adapter
 *
 * @param <T> object class
 */
public class AndroidAdapter<T, VH extends AndroidViewHolder<T>> extends
        RecyclerView.Adapter<VH> {
    /**
     * The same list object is kept for the adapter's lifetime; setItems copies into it rather than
     * replacing it.
     */
    protected List<T> items = new ArrayList<T>();
    private int mItemLayoutResId;
    private AndroidViewHolder.Builder<VH> mViewHolderBuilder;

    public AndroidAdapter(int itemLayoutResId, AndroidViewHolder.Builder<VH> viewHolderBuilder) {
        this.mItemLayoutResId = itemLayoutResId;
        this.mViewHolderBuilder = viewHolderBuilder;
    }

    /**
     * A null argument simply empties the list. No change notification is sent from here, so the
     * RecyclerView learns of the new contents only through a separate notify call.
     */
    public void setItems(List<T> newValues) {
        this.items.clear();
        if (newValues != null) {
            this.items.addAll(newValues);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(mItemLayoutResId, parent, false);
        return mViewHolderBuilder.build(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        T item = getItem(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }

}
