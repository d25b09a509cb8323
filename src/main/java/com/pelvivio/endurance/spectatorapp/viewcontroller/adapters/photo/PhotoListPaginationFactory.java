/*
 * Sets up the paged photo grid for the event whose id ConfigurationManager stores. Pages hold 24
 * items, numbering starts at 1 and the grid has 3 columns. The class overrides the
 * createGridAdapter and createPaginationLoader hooks, and keeps the adapter it builds so callers
 * can reach it. bindViewPager and getViewPagerPosition read an Intent to rebuild a pager: a
 * Pagination is reused from the Intent if one is there, and the position defaults to 0.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.photo;

import android.content.Context;
import android.content.Intent;

import arch.widget.pagination.Pagination;
import arch.widget.pagination.PaginationFactory;
import arch.widget.pagination.PaginationGridFactory;
import arch.widget.pagination.PaginationLoader;
import arch.widget.pagination.PaginationRecyclerViewAdapter;

import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;

public class PhotoListPaginationFactory extends PaginationGridFactory<PhotoEntity> {

    private static final int PAGE_START    = 1;
    public  static final int PAGE_SIZE     = 24;
    private static final int GRID_COLUMN_COUNT = 3;

    /**
     * Event id read once at construction. Every loader built here uses it.
     */
    private String mEventId;

    /**
     * Stays null until createGridAdapter has run, so getAdapter returns null before then.
     */
    private PhotoListPaginationAdapter mAdapter;

    /**
     * Private so that instances come only from create.
     */
    private PhotoListPaginationFactory(Context context) {
        super(PAGE_SIZE, PAGE_START, GRID_COLUMN_COUNT);
        mEventId = ConfigurationManager.loadEventId(context);
    }

    public static PhotoListPaginationFactory create(Context context) {
        return new PhotoListPaginationFactory(context);
    }

    public Pagination<PhotoEntity> bindViewPager(Intent intent) {
        Pagination<PhotoEntity> pagination = PaginationFactory.getIntentPagination(intent);
        // With no Pagination in the Intent, a fresh one starts at page 1 with a new loader.
        if (pagination == null) {
            PaginationLoader<PhotoEntity> loader = createPaginationLoader();
            pagination = new Pagination<>(PAGE_SIZE, PAGE_START, loader);
        }
        return pagination;
    }

    public int getViewPagerPosition(Intent intent){
        int position = 0;
        // A null Intent, missing extras or a missing key all leave the position at 0.
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra(PaginationFactory.EXTRA_PAGINATION_POSITION)) {
                position = intent.getExtras().getInt(PaginationFactory.EXTRA_PAGINATION_POSITION);
            }
        }
        return position;
    }

    public PhotoListPaginationAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected PaginationRecyclerViewAdapter<PhotoEntity> createGridAdapter(Context context, int columnCount, Pagination<PhotoEntity> pagination) {
        // Stored so that getAdapter returns the same adapter the base class is given.
        mAdapter = new PhotoListPaginationAdapter(context, columnCount, pagination);
        return mAdapter;
    }

    @Override
    protected PaginationLoader<PhotoEntity> createPaginationLoader() {
        return (new PhotoPaginationLoader(mEventId));
    }
}
