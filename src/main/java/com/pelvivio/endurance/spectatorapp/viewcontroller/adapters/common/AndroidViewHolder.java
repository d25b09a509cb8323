/*
 * Row holder base for AndroidAdapter. Subclasses draw an item in bind, and Builder creates a
 * holder from an inflated row view.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AndroidViewHolder<T> extends RecyclerView.ViewHolder {

    public AndroidViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);

    public interface Builder<VH> {
        VH build(View itemView);
    }
}
