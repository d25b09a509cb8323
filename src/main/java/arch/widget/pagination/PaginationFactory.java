package arch.widget.pagination;

import android.content.Intent;

/**
 * Carries a pagination and the position picked in it from one screen to another.
 */
public class PaginationFactory {

    public static final String EXTRA_PAGINATION = "photos.pagination";
    public static final String EXTRA_PAGINATION_POSITION = "photos.pagination.position";

    /**
     * Null when the intent is null or holds no pagination.
     */
    @SuppressWarnings("unchecked")
    public static <T> Pagination<T> getIntentPagination(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_PAGINATION)) {
            return null;
        }
        // The cast is unchecked, so the caller's T must match the stored pagination's items.
        return (Pagination<T>) intent.getSerializableExtra(EXTRA_PAGINATION);
    }

    /**
     * The pagination is read back with getSerializableExtra, so it must travel as a Serializable;
     * the position is stored beside it under its own key.
     */
    public static void addPaginationIntent(Intent intent, int position, Pagination<?> pagination) {
        intent.putExtra(EXTRA_PAGINATION, pagination);
        intent.putExtra(EXTRA_PAGINATION_POSITION, position);
    }
}
