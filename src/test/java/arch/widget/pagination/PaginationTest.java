/*
 * Tests Pagination with its grid factory, its RecyclerView and its adapter. A TestLoader records
 * each page request, and the test answers or fails the latest one by hand. The factory uses page
 * size 24, start page 1 and three columns. The tracking listener logs every loaded page as
 * "page:count:hasMore:loadingMore". The tests cover loading more near the end, stopping after a
 * short page, a retry row after a failure, a reload that drops an answer still in flight, and
 * handing a pagination to another screen through an Intent and Java serialization before merging
 * or copying it back.
 */
package arch.widget.pagination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaginationTest {

    /**
     * Every request must ask for this many items, as loadPage asserts.
     */
    private static final int PAGE_SIZE = 24;
    private static final int PAGE_START = 1;
    private static final int ITEM = 1;

    /** Records each page request; the test answers them. */
    static class TestLoader implements PaginationLoader<String> {
        /**
         * Transient fields are skipped by Java serialization, so a deserialized copy starts with
         * these lists null. The non-transient cursor survives the copy.
         */
        transient List<Integer> pages = new ArrayList<>();
        transient List<PaginationLoaderListener<String>> listeners = new ArrayList<>();
        String cursor;

        @Override
        public void loadPage(int page, int dataCount, PaginationLoaderListener<String> listener) {
            // Rebuilds the lists in a deserialized copy before its first request.
            if (pages == null) {
                pages = new ArrayList<>();
                listeners = new ArrayList<>();
            }
            assertEquals(PAGE_SIZE, dataCount);
            pages.add(page);
            listeners.add(listener);
        }

        void answer(int count) {
            // Always answers the most recent request, using that request's page number.
            int page = pages.get(pages.size() - 1);
            List<String> items = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Names items "p<page>-<index>", so the fifth item of page 2 is "p2-4".
                items.add("p" + page + "-" + i);
            }
            listeners.get(listeners.size() - 1).onPageLoaded(page, items);
        }

        void fail() {
            listeners.get(listeners.size() - 1).onPageLoadFailed(pages.get(pages.size() - 1));
        }
    }

    static class TestAdapter extends PaginationRecyclerViewAdapter<String> {
        TestAdapter(Pagination<String> pagination) {
            super(pagination);
            // Item rows use the platform's simple list layout. A click forwards action 0 to the
            // pagination's item-click listener.
            register(ITEM, android.R.layout.simple_list_item_1, itemView -> {
                PaginationViewHolder<String> holder = new PaginationViewHolder<>(ITEM, itemView);
                itemView.setOnClickListener(v -> holder.onItemActionClick(0));
                return holder;
            });
        }

        @Override
        public PaginationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Item rows are built as grid holders. Any other type, such as the load-more row, goes
            // through createViewHolder.
            return ITEM == viewType ? createGridViewHolder(this, viewType, 100, parent)
                    : createViewHolder(this, viewType, parent);
        }

        @Override
        public void onBindViewHolder(PaginationViewHolder holder, int position) {
        }

        @Override
        public int getItemViewType(int position) {
            // The load-more position keeps its own view type. Every other position is an item.
            int viewType = getItemLoadMoreViewType(position);
            return isLoadMoreViewType(viewType) ? viewType : ITEM;
        }
    }

    static class TestGridFactory extends PaginationGridFactory<String> {
        TestGridFactory() {
            super(PAGE_SIZE, PAGE_START, 3);
        }

        @Override
        protected PaginationRecyclerViewAdapter<String> createGridAdapter(Context context, int columnCount,
                                                                         Pagination<String> pagination) {
            return new TestAdapter(pagination);
        }

        @Override
        protected PaginationLoader<String> createPaginationLoader() {
            return new TestLoader();
        }
    }

    private PaginationRecyclerView mList;
    private Pagination<String> mPagination;
    private TestLoader mLoader;
    private final List<String> mLoaded = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new PaginationRecyclerView(activity);
        activity.setContentView(mList);
        // A null Intent binds a new pagination rather than one handed over from another screen.
        mPagination = new TestGridFactory().bindPagination(activity, (Intent) null, mList);
        mPagination.addTrackingListener((page, count, hasMore, loadingMore) ->
                mLoaded.add(page + ":" + count + ":" + hasMore + ":" + loadingMore));
        mLoader = (TestLoader) mPagination.getPaginationLoader();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int viewTypeAt(int position) {
        return mList.getAdapter().getItemViewType(position);
    }

    @Test
    public void firstPageThenLoadsMoreNearTheEndUntilAShortPage() {
        mList.reload();
        // The reload requests page 1 once.
        assertEquals(List.of(1), mLoader.pages);
        mLoader.answer(PAGE_SIZE);
        idle();
        // A full page sets hasMore, and it is not a load-more.
        assertEquals(List.of("1:24:true:false"), mLoaded);
        assertTrue(mPagination.isStartPage(1));

        // the grid's end is near: the scroll listener asks for page 2 and a load-more row follows the items
        assertEquals(List.of(1, 2), mLoader.pages);
        // 24 items plus one load-more row.
        assertEquals(PAGE_SIZE + 1, mList.getAdapter().getItemCount());
        assertEquals(PaginationRecyclerViewAdapter.VIEW_TYPE_LOAD_MORE, viewTypeAt(PAGE_SIZE));

        mLoader.answer(5);
        idle();
        // Five items are fewer than 24, so hasMore is false. This page arrived as a load-more.
        assertEquals("2:5:false:true", mLoaded.get(1));
        assertEquals(PAGE_SIZE + 5, mList.getAdapter().getItemCount());
        // Page 2 starts at position 24, so position 28 holds its fifth item. Position 29 is past
        // the end.
        assertEquals("p2-4", mPagination.getEntityAtPosition(28));
        assertNull(mPagination.getEntityAtPosition(29));
        mList.scrollToPosition(28);
        idle();
        assertEquals("a short page is the last", List.of(1, 2), mLoader.pages);

        List<String> clicks = new ArrayList<>();
        mList.<String>setOnItemClickListener((position, item, action) -> clicks.add(position + ":" + item));
        // The click reports the adapter position together with the item found at that position.
        mList.findViewHolderForAdapterPosition(28).itemView.performClick();
        assertEquals(List.of("28:p2-4"), clicks);
    }

    @Test
    public void failedPageShowsRetryRowThatLoadsItAgain() {
        mList.reload();
        mLoader.answer(PAGE_SIZE);
        idle();
        mLoader.fail();
        idle();
        // The failed page-2 request leaves a retry row in the load-more slot.
        assertEquals(PaginationRecyclerViewAdapter.VIEW_TYPE_LOAD_MORE_RETRY, viewTypeAt(PAGE_SIZE));
        mList.scrollToPosition(PAGE_SIZE);
        idle();
        assertEquals("scrolling does not retry", List.of(1, 2), mLoader.pages);

        mList.findViewHolderForAdapterPosition(PAGE_SIZE).itemView.performClick();
        // Clicking the retry row requests page 2 again.
        assertEquals(List.of(1, 2, 2), mLoader.pages);
        mLoader.answer(PAGE_SIZE);
        idle();
        assertEquals("p2-0", mPagination.getEntityAtPosition(PAGE_SIZE));
        assertEquals(List.of("1:24:true:false", "2:24:true:true"), mLoaded);
    }

    @Test
    public void reloadReplacesItemsDropsTheLoadMoreInFlightAndLoadsMoreAgain() {
        mList.reload();
        mLoader.answer(PAGE_SIZE);
        idle();
        assertEquals(List.of(1, 2), mLoader.pages);
        // Holds the pending page-2 request's listener so that it can be answered after the reload.
        PaginationLoader.PaginationLoaderListener<String> pageTwo = mLoader.listeners.get(1);

        mList.reload();
        idle();
        // The reload drops the load-more row, and the old 24 items stay until page 1 is answered.
        assertEquals(PAGE_SIZE, mList.getAdapter().getItemCount());
        // This stale answer adds nothing: the count is still 24 once page 1 arrives.
        pageTwo.onPageLoaded(2, List.of("late"));
        mList.scrollToPosition(PAGE_SIZE - 1);
        idle();
        // Scrolling to the end while the reload is pending does not request page 2.
        assertEquals(List.of(1, 2, 1), mLoader.pages);

        mLoader.answer(PAGE_SIZE);
        idle();
        assertEquals(PAGE_SIZE, mPagination.getEntitiesCount());
        mList.scrollBy(0, -10);
        idle();
        // Once page 1 is answered, a scroll near the end requests page 2 again.
        assertEquals(List.of(1, 2, 1, 2), mLoader.pages);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void intentCopyLoadsFurtherPagesThatMergeBack() throws Exception {
        mList.reload();
        mLoader.answer(PAGE_SIZE);
        // The cursor is set before serialization, so the copy carries it.
        mLoader.cursor = "p1-23";

        Intent intent = new Intent();
        PaginationFactory.addPaginationIntent(intent, 5, mPagination);
        assertEquals(5, intent.getIntExtra("photos.pagination.position", -1));
        // The Intent keeps this same instance, so there is no copy here.
        assertSame(mPagination, PaginationFactory.getIntentPagination(intent));
        assertNull(PaginationFactory.getIntentPagination(new Intent()));

        // the details screen gets a serialized copy and loads page 2 with its own loader
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A serialization round trip yields an independent copy, with its own deserialized loader.
        new ObjectOutputStream(bytes).writeObject(mPagination);
        Pagination<String> details = (Pagination<String>) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        TestLoader detailsLoader = (TestLoader) details.getPaginationLoader();
        assertEquals("p1-23", detailsLoader.cursor);
        details.loadMore();
        detailsLoader.answer(PAGE_SIZE);
        detailsLoader.cursor = "p2-23";

        // The merge appends the copy's page-2 items after the 24 it already has and takes over the
        // copy's cursor.
        mPagination.merge(details);
        assertEquals(2 * PAGE_SIZE, mPagination.getEntitiesCount());
        assertEquals("p2-0", mPagination.getEntityAtPosition(PAGE_SIZE));
        assertEquals("p2-23", ((TestLoader) mPagination.getPaginationLoader()).cursor);
        // A second merge adds nothing, so items are never duplicated.
        mPagination.merge(details);
        assertEquals("merging twice adds nothing", 2 * PAGE_SIZE, mPagination.getEntitiesCount());

        // a copy replaces all items (the details screen removed some)
        Pagination<String> fewer = new Pagination<>(PAGE_SIZE, PAGE_START, new TestLoader());
        fewer.reload();
        ((TestLoader) fewer.getPaginationLoader()).answer(2);
        mPagination.copy(fewer);
        assertEquals(2, mPagination.getEntitiesCount());
        assertFalse(mPagination.isStartPage(2));
    }
}
