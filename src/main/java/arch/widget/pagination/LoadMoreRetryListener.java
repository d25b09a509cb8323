/*
 * Callback signalled when a failed page load is to be retried.
 */
package arch.widget.pagination;

public interface LoadMoreRetryListener
{
    void onLoadMoreRetry();
}
