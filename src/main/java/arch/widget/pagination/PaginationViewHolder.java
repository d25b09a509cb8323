/*
 * A view holder that remembers its view type and forwards item actions, by its current position,
 * to the adapter that created it.
 */
package arch.widget.pagination;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PaginationViewHolder<T> extends RecyclerView.ViewHolder {

    private final int mViewType;
    private PaginationRecyclerViewAdapter<T> mAdapter;

    public PaginationViewHolder(int viewType, View itemView) {
        super(itemView);
        mViewType = viewType;
    }

    public int getViewType() {
        return mViewType;
    }

    void bindAdapter(PaginationRecyclerViewAdapter<T> adapter) {
        mAdapter = adapter;
    }

    /**
     * Reports an action on this holder's item to the adapter's item click listener.
     */
    protected void onItemActionClick(int actionIndex) {
        // NO_POSITION while the holder is being removed or its position is not yet laid out; such
        // clicks are dropped.
        int position = getAdapterPosition();
        if (mAdapter != null && position != RecyclerView.NO_POSITION) {
            mAdapter.onItemActionClick(position, actionIndex);
        }
    }
}
