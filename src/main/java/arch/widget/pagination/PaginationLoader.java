/*
 * Loads one page of data and reports back through the listener, either with the loaded page and
 * its items or with the page number that failed.
 */
package arch.widget.pagination;

import java.io.Serializable;
import java.util.List;

public interface PaginationLoader<T> extends Serializable {

    void loadPage(final int page, final int dataCount, final PaginationLoaderListener<T> paginationLoaderListener);

    interface PaginationLoaderListener<T> {
        void onPageLoaded(int loadedPage, List<T> data);
        void onPageLoadFailed(int failedPage);
    }
}
