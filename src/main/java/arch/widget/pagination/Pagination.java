package arch.widget.pagination;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages loaded so far for one list, and the loader that fetches the next ones. It is passed
 * between screens in an intent, so the listeners and the state of a load in flight are transient.
 */
public class Pagination<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Marks that no page failed; a real page number must not be Integer.MIN_VALUE.
     */
    private static final int NO_PAGE = Integer.MIN_VALUE;

    private final int mPageSize;
    private final int mPageStart;
    /**
     * Serialized with the pages, so the loader must be Serializable too or writing the pagination
     * throws NotSerializableException.
     */
    private PaginationLoader<T> mLoader;
    private ArrayList<T> mEntities = new ArrayList<>();
    // The last page loaded; one before the start page while nothing is loaded.
    private int mCurrentPage;
    private boolean mHasMore = true;
    private int mFailedPage = NO_PAGE;

    /**
     * Transient fields are false, 0 and null after deserializing, so a copy taken from an intent
     * is idle and has no listeners.
     */
    private transient boolean mLoading;
    private transient int mLoadingPage;
    private transient List<PaginationTrackingListener> mTrackingListeners;
    private transient PaginationLoader.PaginationLoaderListener<T> mPageListener;
    private transient LoadMoreListener mLoadMoreListener;

    public Pagination(int pageSize, int pageStart, PaginationLoader<T> loader) {
        mPageSize = pageSize;
        mPageStart = pageStart;
        mLoader = loader;
        // A pageStart of 1 gives 0 here, so the first loadMore asks for page 1.
        mCurrentPage = pageStart - 1;
    }

    public void addTrackingListener(PaginationTrackingListener listener) {
        if (mTrackingListeners == null) {
            mTrackingListeners = new ArrayList<>();
        }
        // A listener added twice is called twice.
        mTrackingListeners.add(listener);
    }

    /**
     * The adapter showing this pagination hears of every page loaded, failed or started.
     */
    void bindAdapter(PaginationLoader.PaginationLoaderListener<T> pageListener, LoadMoreListener loadMoreListener) {
        mPageListener = pageListener;
        mLoadMoreListener = loadMoreListener;
    }

    /**
     * Appends the pages another copy of this pagination loaded beyond this one's, with its loader,
     * whose cursor follows the last page.
     */
    public void merge(Pagination<T> pagination) {
        int count = mEntities.size();
        // Only a copy with more entities counts; one with the same or fewer leaves this one as it
        // is, loader included.
        if (pagination.mEntities.size() > count) {
            // The first count entities are taken to match in both copies; only the ones after them
            // are appended.
            mEntities.addAll(pagination.mEntities.subList(count, pagination.mEntities.size()));
            mCurrentPage = pagination.mCurrentPage;
            mHasMore = pagination.mHasMore;
            mFailedPage = pagination.mFailedPage;
            mLoader = pagination.mLoader;
            // A load this copy started no longer matches, so its result is dropped as stale.
            mLoading = false;
        }
    }

    /**
     * Replaces the pages and loader with those of another copy of this pagination.
     */
    public void copy(Pagination<T> pagination) {
        // A new list, so later changes to the other copy's entities do not reach this one; the
        // loader object is shared.
        mEntities = new ArrayList<>(pagination.mEntities);
        mCurrentPage = pagination.mCurrentPage;
        mHasMore = pagination.mHasMore;
        mFailedPage = pagination.mFailedPage;
        mLoader = pagination.mLoader;
        mLoading = false;
    }

    public int getEntitiesCount() {
        return mEntities.size();
    }

    /**
     * Null for a position whose page has not been loaded.
     */
    public T getEntityAtPosition(int position) {
        if (position < 0 || position >= mEntities.size()) {
            return null;
        }
        return mEntities.get(position);
    }

    /**
     * Takes the entity out of the loaded pages; null for a position not loaded.
     */
    public T removeEntityAtPosition(int position) {
        if (position < 0 || position >= mEntities.size()) {
            return null;
        }
        return mEntities.remove(position);
    }

    public boolean isStartPage(int page) {
        return page == mPageStart;
    }

    public PaginationLoader<T> getPaginationLoader() {
        return mLoader;
    }

    boolean isLoadingMore() {
        // A reload of the start page does not count as loading more.
        return mLoading && !isStartPage(mLoadingPage);
    }

    boolean isLoadFailed() {
        return mFailedPage != NO_PAGE;
    }

    /**
     * Loads the start page again; its items replace the loaded ones when it arrives.
     */
    void reload() {
        // Runs even while another page loads; that page's result then no longer matches
        // mLoadingPage and is dropped.
        load(mPageStart);
    }

    /**
     * Loads the page after the last one, unless a page is loading, the last one failed or the
     * last one was not full.
     */
    public void loadMore() {
        // mHasMore is false after a short page; a failure blocks this until retry() loads the
        // failed page.
        if (mLoading || isLoadFailed() || !mHasMore) {
            return;
        }
        // After page 3 has loaded, the next call asks for page 4.
        load(mCurrentPage + 1);
    }

    /**
     * Loads the page that failed again.
     */
    void retry() {
        if (!isLoadFailed() || mLoading) {
            return;
        }
        load(mFailedPage);
    }

    private void load(final int page) {
        PaginationLog.d("load page " + page);
        // Set before loadPage, since a loader may answer within the call and the answer is checked
        // against these fields.
        mLoading = true;
        mLoadingPage = page;
        // Clears the failure so loadMore works again once this page loads.
        mFailedPage = NO_PAGE;
        // Only later pages announce a load-more; the start page is a reload.
        if (!isStartPage(page) && mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMoreStart();
        }
        mLoader.loadPage(page, mPageSize, new PaginationLoader.PaginationLoaderListener<T>() {
            @Override
            public void onPageLoaded(int loadedPage, List<T> data) {
                onLoaded(loadedPage, data);
            }

            @Override
            public void onPageLoadFailed(int failedPage) {
                onFailed(failedPage);
            }
        });
    }

    // A result for another page than the one loading is stale (a reload or merge came after it).
    private boolean isLoading(int page) {
        return mLoading && page == mLoadingPage;
    }

    private void onLoaded(int page, List<T> data) {
        if (!isLoading(page)) {
            PaginationLog.d("drop stale page " + page);
            return;
        }
        mLoading = false;
        // A null page counts as 0 items and adds nothing.
        int count = data == null ? 0 : data.size();
        PaginationLog.d("loaded page " + page + ", " + count + " items");
        if (isStartPage(page)) {
            // The start page replaces every loaded entity, as a reload should.
            mEntities.clear();
        }
        if (data != null) {
            mEntities.addAll(data);
        }
        mCurrentPage = page;
        // A short page is the last: with a page size of 20, 20 items leave more to load, 19 do
        // not.
        mHasMore = count >= mPageSize;
        if (mPageListener != null) {
            mPageListener.onPageLoaded(page, data);
        }
        if (mTrackingListeners != null) {
            // Iterates over a copy, so a listener may add another listener during the call.
            for (PaginationTrackingListener listener : new ArrayList<>(mTrackingListeners)) {
                listener.onPaginationLoaded(page, count, mHasMore, !isStartPage(page));
            }
        }
    }

    private void onFailed(int page) {
        if (!isLoading(page)) {
            // A stale failure is dropped without a log line and leaves the load in progress
            // untouched.
            return;
        }
        PaginationLog.d("failed page " + page);
        mLoading = false;
        // Blocks loadMore until retry() loads this page again.
        mFailedPage = page;
        if (mPageListener != null) {
            mPageListener.onPageLoadFailed(page);
        }
    }
}
