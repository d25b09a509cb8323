/*
 * Turns a Pagination into RecyclerView rows: one row per loaded entity, plus one trailing row
 * while a further page loads or after a page has failed, the latter a clickable retry row. View
 * holders are built from registrations that map a view type to a layout and a factory. The two
 * load-more types are registered in the constructor, and subclasses register their item types the
 * same way. Each pagination callback, retry and reload calls notifyDataSetChanged, which also lets
 * PaginationRecyclerView reset its scroll state.
 */
package arch.widget.pagination;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.R;

import java.util.List;

/**
 * Shows the items of a pagination and, after them, one row while a further page loads or a retry
 * row when a page failed.
 */
public abstract class PaginationRecyclerViewAdapter<T> extends RecyclerView.Adapter<PaginationViewHolder>
        implements PaginationLoader.PaginationLoaderListener<T>, LoadMoreListener, LoadMoreRetryListener {

    public static final int VIEW_TYPE_ITEM = 0;
    /**
     * isLoadMoreViewType tells these two types apart from item types; PaginationGridFactory uses
     * it to give them the full grid width.
     */
    public static final int VIEW_TYPE_LOAD_MORE = -1;
    public static final int VIEW_TYPE_LOAD_MORE_RETRY = -2;

    public interface ViewHolderFactory<T> {
        PaginationViewHolder<T> create(View itemView);
    }

    private static class Registration<T> {
        final int layoutRes;
        final ViewHolderFactory<T> factory;

        Registration(int layoutRes, ViewHolderFactory<T> factory) {
            this.layoutRes = layoutRes;
            this.factory = factory;
        }
    }

    private final Pagination<T> mPagination;
    /**
     * Keyed by view type; registering a type again replaces its layout and factory.
     */
    private final SparseArray<Registration<T>> mRegistrations = new SparseArray<>();
    private ItemClickListener<T> mItemClickListener;

    public PaginationRecyclerViewAdapter(Pagination<T> pagination) {
        mPagination = pagination;
        // bindAdapter gets this adapter for both parameters, as it implements the loader listener
        // as well as the load-more listener interfaces.
        mPagination.bindAdapter(this, this);
        register(VIEW_TYPE_LOAD_MORE, R.layout.pagination_load_more,
                itemView -> new PaginationViewHolder<>(VIEW_TYPE_LOAD_MORE, itemView));
        register(VIEW_TYPE_LOAD_MORE_RETRY, R.layout.pagination_load_more_retry, itemView -> {
            // A tap on the retry row retries the failed page through onLoadMoreRetry.
            itemView.setOnClickListener(v -> onLoadMoreRetry());
            return new PaginationViewHolder<>(VIEW_TYPE_LOAD_MORE_RETRY, itemView);
        });
    }

    public Pagination<T> getPagination() {
        return mPagination;
    }

    /**
     * Holders of the given view type are inflated from the layout and made by the factory.
     */
    protected void register(int viewType, int layoutRes, ViewHolderFactory<T> factory) {
        mRegistrations.put(viewType, new Registration<>(layoutRes, factory));
    }

    protected static <T> PaginationViewHolder<T> createViewHolder(PaginationRecyclerViewAdapter<T> adapter,
                                                                  int viewType, ViewGroup parent) {
        Registration<T> registration = adapter.mRegistrations.get(viewType);
        // A view type with no registration, such as VIEW_TYPE_ITEM when a subclass never
        // registered it, fails here rather than producing a null holder.
        if (registration == null) {
            throw new IllegalArgumentException("No view holder registered for view type " + viewType);
        }
        // Inflating against parent without attaching gives the view layout params from parent,
        // which createGridViewHolder then edits.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(registration.layoutRes, parent, false);
        PaginationViewHolder<T> holder = registration.factory.create(itemView);
        // The holder needs the adapter to report item actions; without it, the holder's
        // onItemActionClick does nothing.
        holder.bindAdapter(adapter);
        return holder;
    }

    /**
     * Creates the holder with a square item view gridSize pixels wide.
     */
    protected static <T> PaginationViewHolder<T> createGridViewHolder(PaginationRecyclerViewAdapter<T> adapter,
                                                                      int viewType, int gridSize, ViewGroup parent) {
        PaginationViewHolder<T> holder = createViewHolder(adapter, viewType, parent);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Width and height are both gridSize, so each cell is square whatever sizes the layout
        // file sets.
        params.width = gridSize;
        params.height = gridSize;
        holder.itemView.setLayoutParams(params);
        return holder;
    }

    protected static boolean isLoadMoreViewType(int viewType) {
        return viewType == VIEW_TYPE_LOAD_MORE || viewType == VIEW_TYPE_LOAD_MORE_RETRY;
    }

    /**
     * The load-more or retry view type for the row after the items, else VIEW_TYPE_ITEM.
     */
    protected int getItemLoadMoreViewType(int position) {
        // The extra row sits right after the last entity: with 20 entities it is position 20. A
        // failed load takes precedence over a running one, so the row then shows retry.
        if (hasLoadMoreRow() && position == mPagination.getEntitiesCount()) {
            return mPagination.isLoadFailed() ? VIEW_TYPE_LOAD_MORE_RETRY : VIEW_TYPE_LOAD_MORE;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Null for the load-more row.
     */
    protected T getItem(int position) {
        return mPagination.getEntityAtPosition(position);
    }

    void setItemClickListener(ItemClickListener<T> itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    void onItemActionClick(int position, int actionIndex) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemActionClick(position, getItem(position), actionIndex);
        }
    }

    /**
     * Loads the start page again; the load-more or retry row goes.
     */
    void reload() {
        mPagination.reload();
        notifyDataSetChanged();
    }

    private boolean hasLoadMoreRow() {
        // Either state adds the single trailing row; with neither, the list holds only the
        // entities.
        return mPagination.isLoadingMore() || mPagination.isLoadFailed();
    }

    @Override
    public PaginationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(this, viewType, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemLoadMoreViewType(position);
    }

    @Override
    public int getItemCount() {
        // Example: 20 entities while a page is loading gives 21 rows.
        return mPagination.getEntitiesCount() + (hasLoadMoreRow() ? 1 : 0);
    }

    @Override
    public void onPageLoaded(int loadedPage, List<T> data) {
        // Each callback redraws all rows, because the trailing row may appear, switch type or go
        // away.
        notifyDataSetChanged();
    }

    @Override
    public void onPageLoadFailed(int failedPage) {
        notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreStart() {
        notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreRetry() {
        mPagination.retry();
        // A retried start page has no load-more row.
        notifyDataSetChanged();
    }
}
