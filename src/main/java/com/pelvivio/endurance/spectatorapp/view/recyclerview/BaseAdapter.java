package com.pelvivio.endurance.spectatorapp.view.recyclerview;

import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.AndroidAdapter;

/**
 * The list screens' adapter: AndroidAdapter (one row layout, holders made by a builder, items set
 * with setItems) under the name the view package uses.
 */
public class BaseAdapter<T, VH extends BaseViewHolder<T>> extends AndroidAdapter<T, VH> {

    /**
     * Both arguments go unchanged to AndroidAdapter.
     */
    public BaseAdapter(int itemLayoutResId, BaseViewHolder.Builder<VH> viewHolderBuilder) {
        super(itemLayoutResId, viewHolderBuilder);
    }
}
