/*
 * Callback signalled when loading another page begins.
 */
package arch.widget.pagination;

public interface LoadMoreListener
{
    void onLoadMoreStart();
}
