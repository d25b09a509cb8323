/*
 * Extends RecyclerView so that a PaginationRecyclerViewAdapter asks its pagination for the next
 * page as the user scrolls near the end. setLayoutManager installs a scroll listener suited to the
 * manager's type, and its onLoadMore posts a loadMore call to the adapter's pagination. setAdapter
 * hooks a data observer onto the adapter, so each notifyDataSetChanged the adapter sends after a
 * load, a failure or a retry resets that listener. The item click listener is kept here and handed
 * to each adapter set later, so it may be set before or after the adapter.
 */
package arch.widget.pagination;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A RecyclerView over a PaginationRecyclerViewAdapter that loads the next page as the end of the
 * list comes near.
 */
public class PaginationRecyclerView extends RecyclerView {

    /**
     * Kept here, not only in the adapter, so that a later setAdapter can hand the same listener to
     * the new adapter.
     */
    private ItemClickListener<?> mItemClickListener;
    /**
     * Null when the layout manager is not one of the three supported types; scrolling then never
     * asks for a further page.
     */
    private EndlessRecyclerViewScrollListener mScrollListener;
    // Every change of the pages starts the scroll listener's count afresh, so that a load it asked
    // for while the pagination was busy is asked for again.
    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (mScrollListener != null) {
                mScrollListener.resetState();
            }
        }
    };

    public PaginationRecyclerView(Context context) {
        super(context);
    }

    public PaginationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaginationRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <T> void setOnItemClickListener(ItemClickListener<T> itemClickListener) {
        mItemClickListener = itemClickListener;
        bindItemClickListener();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // getAdapter still returns the old adapter at this point, so the observer is taken off it
        // before super replaces it; otherwise the old adapter's changes would keep resetting the
        // new scroll state.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        bindItemClickListener();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The old listener is removed so that two listeners never ask for load-mores at the same
        // time.
        if (mScrollListener != null) {
            removeOnScrollListener(mScrollListener);
            mScrollListener = null;
        }
        // GridLayoutManager is tested first because it is a subclass of LinearLayoutManager; in
        // the other order a grid would get the linear constructor.
        if (layout instanceof GridLayoutManager) {
            mScrollListener = new LoadMoreScrollListener((GridLayoutManager) layout);
        } else if (layout instanceof LinearLayoutManager) {
            mScrollListener = new LoadMoreScrollListener((LinearLayoutManager) layout);
        } else if (layout instanceof StaggeredGridLayoutManager) {
            mScrollListener = new LoadMoreScrollListener((StaggeredGridLayoutManager) layout);
        }
        if (mScrollListener != null) {
            addOnScrollListener(mScrollListener);
        }
    }

    /**
     * Loads the start page of the adapter's pagination again.
     */
    public void reload() {
        Adapter adapter = getAdapter();
        if (adapter instanceof PaginationRecyclerViewAdapter) {
            ((PaginationRecyclerViewAdapter<?>) adapter).reload();
        }
    }

    private Pagination<?> getPagination() {
        Adapter adapter = getAdapter();
        if (adapter instanceof PaginationRecyclerViewAdapter) {
            return ((PaginationRecyclerViewAdapter<?>) adapter).getPagination();
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindItemClickListener() {
        Adapter adapter = getAdapter();
        if (adapter instanceof PaginationRecyclerViewAdapter) {
            ((PaginationRecyclerViewAdapter) adapter).setItemClickListener(mItemClickListener);
        }
    }

    /**
     * page and totalItemsCount are ignored; loadMore is called without them.
     */
    private static class LoadMoreScrollListener extends EndlessRecyclerViewScrollListener {

        LoadMoreScrollListener(GridLayoutManager layoutManager) {
            super(0, layoutManager);
        }

        LoadMoreScrollListener(LinearLayoutManager layoutManager) {
            super(0, layoutManager);
        }

        LoadMoreScrollListener(StaggeredGridLayoutManager layoutManager) {
            super(0, layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            // Scroll callbacks may run during a layout pass, where the data must not change.
            view.post(() -> {
                // The adapter is looked up when the posted task runs, not when the scroll
                // happened, so the load goes to whatever pagination is set then; a view without a
                // pagination adapter asks for nothing.
                Pagination<?> pagination = ((PaginationRecyclerView) view).getPagination();
                if (pagination != null) {
                    pagination.loadMore();
                }
            });
        }
    }
}
