/*
 * Base RecyclerView adapter that hands each row's item, plus the one shared click listener, to the
 * holder's bindData. Item lookup and holder creation are left to subclasses.
 */
package pelvirel.widgets.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewAdapter<T, VH extends RecyclerViewHolder<T>> extends RecyclerView.Adapter<VH> {

    final OnItemClickListener<T> mOnItemClickListener;

    public RecyclerViewAdapter() {
        this(null);
    }

    public RecyclerViewAdapter(OnItemClickListener<T> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public abstract T getItem(int position);

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The listener is null when the no-argument constructor is used, so holders must check it
        // before calling.
        holder.bindData(getItem(position), mOnItemClickListener);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }
}
