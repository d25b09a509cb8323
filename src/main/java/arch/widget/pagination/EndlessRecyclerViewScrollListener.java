package arch.widget.pagination;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/*Abstract class for Adding Pagination*/
abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener
{
    private static final int DEFAULT_VISIBLE_THRESHOLD = 8;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;

    RecyclerView.LayoutManager mLayoutManager;

    /**
     * @param visibleThreshold Number of items below the last visible one at which more data is loaded;
     *                         0 uses the default.
     */
    EndlessRecyclerViewScrollListener(int visibleThreshold, GridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        this.visibleThreshold = getVisibleThreshold(visibleThreshold);
        // The threshold counts rows, so it is scaled by span count; e.g. 8 rows with 3 spans gives
        // 24 items.
        this.visibleThreshold = this.visibleThreshold * layoutManager.getSpanCount();
    }

    EndlessRecyclerViewScrollListener(int visibleThreshold, LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        this.visibleThreshold = getVisibleThreshold(visibleThreshold);
    }

    EndlessRecyclerViewScrollListener(int visibleThreshold, StaggeredGridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        this.visibleThreshold = getVisibleThreshold(visibleThreshold);
        this.visibleThreshold = this.visibleThreshold * layoutManager.getSpanCount();
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    // We are given a few useful parameters to help us work out if we need to load some more data,
    // but first we check if we are waiting for the previous load to finish.
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy)
    {
        int lastVisibleItemPosition = 0;
        // Item count is taken before the last visible position so both describe the same moment of
        // the scroll.
        int totalItemCount = mLayoutManager.getItemCount();

        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }

        // If the total item count has dropped, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount)
        {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            // Only an empty list sets loading, so the next non-empty load is accepted as the first
            // page.
            if (totalItemCount == 0)
            {
                this.loading = true;
            }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the total item count.
        if (loading && (totalItemCount > previousTotalItemCount))
        {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        // threshold should reflect how many total columns there are too
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount)
        {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            // Set after onLoadMore so repeated scroll events do not request the same page again.
            loading = true;
        }
    }

    /**
     * Fetches list of data when current list view ends
     *
     * @param page            The page is index
     * @param totalItemsCount The total number of item in dataset
     * @param view            RecyclerView
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    int getLastVisibleItem(int[] lastVisibleItemPositions) {
        // Stays 0 for an empty array, as when no item is visible.
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    /**
     * Resets all counts if list view pagination changes.
     **/
    void resetState()
    {
        // Clears the count so the next non-empty count is treated as a finished load.
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    private int getVisibleThreshold(int threshold){
        // Only 0 maps to the default; negative values are kept.
        if(threshold == 0)threshold = DEFAULT_VISIBLE_THRESHOLD;
        return threshold;
    }
}
