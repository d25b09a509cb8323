/*
 * Abstract RecyclerView view holder that remembers the last item given to update, so a later click
 * can hand that item and the shared listener to the subclass's onItemClicked.
 */
package tile.virtualrun.view.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DataSourceViewHolder<T> extends RecyclerView.ViewHolder {

    protected final ItemClickListener<T> mItemClickListener;

    private T mData;

    public DataSourceViewHolder(@NonNull View itemView,
                                ItemClickListener<T> itemClickListener) {
        super(itemView);
        mItemClickListener = itemClickListener;
    }

    abstract protected void onItemClicked(ItemClickListener<T> listener, T data);

    abstract protected void onBindItem(T data);

    public void update(T data) {
        mData = data;
        onBindItem(data);
    }

    protected void actionItemClick() {
        // Before any update call the stored item is still null.
        onItemClicked(mItemClickListener, mData);
    }
}
