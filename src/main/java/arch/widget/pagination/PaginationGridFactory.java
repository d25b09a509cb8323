package arch.widget.pagination;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Binds a pagination to a PaginationRecyclerView laid out as a grid; the load-more row spans the
 * whole width.
 */
public abstract class PaginationGridFactory<T> {

    private final int mPageSize;
    private final int mPageStart;
    private final int mColumnCount;

    protected PaginationGridFactory(int pageSize, int pageStart, int columnCount) {
        mPageSize = pageSize;
        mPageStart = pageStart;
        mColumnCount = columnCount;
    }

    /**
     * Uses the pagination the intent carries, or a new one with this factory's loader when it
     * carries none (or is null).
     */
    public Pagination<T> bindPagination(Context context, Intent intent, PaginationRecyclerView recyclerView) {
        // A pagination carried in by the intent keeps its loaded pages, so the new screen starts
        // where the previous one stood. Only without one is a fresh pagination made.
        Pagination<T> pagination = PaginationFactory.getIntentPagination(intent);
        if (pagination == null) {
            pagination = new Pagination<>(mPageSize, mPageStart, createPaginationLoader());
        }
        final PaginationRecyclerViewAdapter<T> adapter = createGridAdapter(context, mColumnCount, pagination);
        GridLayoutManager layoutManager = new GridLayoutManager(context, mColumnCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Load-more and retry rows take all mColumnCount spans, so they sit alone on a
                // full row, while items take one span each. Example: 3 columns, 7 items and a
                // loading row give rows of 3, 3 and 1 items, then the loading row.
                return PaginationRecyclerViewAdapter.isLoadMoreViewType(adapter.getItemViewType(position))
                        ? mColumnCount : 1;
            }
        });
        // Setting the layout manager first creates the scroll listener that the adapter's data
        // observer then resets.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return pagination;
    }

    protected abstract PaginationRecyclerViewAdapter<T> createGridAdapter(Context context, int columnCount,
                                                                          Pagination<T> pagination);

    protected abstract PaginationLoader<T> createPaginationLoader();
}
