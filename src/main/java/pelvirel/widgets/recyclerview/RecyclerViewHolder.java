/*
 * Base holder whose subclasses fill their views from one item and wire the click listener, which
 * may be null.
 */
package pelvirel.widgets.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(T data, RecyclerViewAdapter.OnItemClickListener<T> onItemClickListener);
}
