package arch.widget.pagination;

/**
 * Callback for each page added to a pagination, the start page and load-more pages alike.
 */
public interface PaginationTrackingListener {

    /**
     * Called after a page has been loaded and its items added to the pagination.
     *
     * @param pageNumber      the page that was loaded
     * @param loadedItemCount the number of items that page held
     * @param hasMoreItems    true when the page was full, so a further page may follow
     * @param isLoadingMore   true when the page followed the start page (a load-more)
     */
    void onPaginationLoaded(int pageNumber, int loadedItemCount, boolean hasMoreItems, boolean isLoadingMore);
}
