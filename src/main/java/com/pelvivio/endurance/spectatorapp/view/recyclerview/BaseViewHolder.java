package com.pelvivio.endurance.spectatorapp.view.recyclerview;

import android.view.View;

import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common.AndroidViewHolder;

/**
 * The list screens' view holder: AndroidViewHolder under the name the view package uses, binding
 * its row through bindData.
 */
public abstract class BaseViewHolder<T> extends AndroidViewHolder<T> {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(T item);

    @Override
    public void bind(T item) {
        // bind is routed to bindData, so holders of this package implement bindData.
        bindData(item);
    }

    /**
     * Adds nothing; it gives BaseAdapter a builder type from this package.
     */
    public interface Builder<VH> extends AndroidViewHolder.Builder<VH> {
    }
}
