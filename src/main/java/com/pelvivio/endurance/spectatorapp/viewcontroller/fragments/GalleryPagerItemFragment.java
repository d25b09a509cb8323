/*
 * Shows a three-column grid of event photos that loads page by page as the user scrolls, with
 * pull-to-refresh and an empty view. Every load goes through loadPage, which sets mIsLoading and
 * starts an EventManager.loadEventPhotos request wrapped by bindOnUI, subscribed with a
 * PhotoObserver tagged Init, Refresh or Next. The observer passes results to showPhotos and
 * failures to onError; both clear mIsLoading, the refresh indicator and the footer. The nested
 * scroll listener calls onLoadMore near the end of the list, and the id of the last photo received
 * becomes the cursor for the next request.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.EventManager;
import com.pelvivio.endurance.spectatorapp.model.instagram.PageType;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.InternetGalleryAdapter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.PhotoFragment;

import java.util.List;

import rx.Observer;

public class GalleryPagerItemFragment extends SwipeRefreshFragment<RecyclerView> {
    public static final String ITEM_POSITION = "item_position";
    public static final String PHOTO_DATA = "photo_data";
    private static final String TAG = "GalleryPagerItemFragment";
    /**
     * Used as the grid's span count, as the adapter's column count and as the span of full-width
     * rows.
     */
    private static final int mColumnCount = 3;
    private InternetGalleryAdapter mAdapter;
    private Context mContext;
    private List<PhotoEntity> mData;
    /**
     * Set by loadPage before a request is issued and cleared by showPhotos or
     * PhotoObserver.onError; the scroll listener reads it so only one page is requested at a time.
     */
    private boolean mIsLoading;
    /**
     * Id of the last photo in the most recent non-empty page, passed to loadEventPhotos as the
     * cursor for the next page; while empty, no next page is requested.
     */
    private String mLastPhotoId;
    private RecyclerView mGallery;

    protected String mTitle;

    @Override
    void onRefresh() {
        loadPage(PageType.Refresh);
    }

    @Override
    protected void initEmptyView(View root) {
        super.initEmptyView(root);
        if (mEmptyView != null) {
            TextView icon = (TextView) mEmptyView.findViewById(R.id.empty_icon);
            icon.setText(R.string.instagram_empty_icon);
            TextView description = (TextView) mEmptyView.findViewById(R.id.empty_description);
            description.setText(R.string.instagram_empty_description);
        }
    }

    @Override
    protected void onCreateCustomContentView(LayoutInflater inflater,
                                             RecyclerView contentRoot,
                                             Bundle savedInstanceState) {
        String tag = getArguments().getString(PhotoFragment.HASH_TAG);
        mTitle = tag.toUpperCase();
        mContext = GalleryPagerItemFragment.this.getActivity();
        mGallery = contentRoot;
        mGallery.setHasFixedSize(true);
        // The adapter must exist before getLayoutManager runs, because the span lookup calls
        // mAdapter.getItemViewType for each position.
        mAdapter = new InternetGalleryAdapter(mContext, null, mColumnCount);
        mGallery.setAdapter(mAdapter);
        // The cast holds because GridLayoutManager extends LinearLayoutManager, which the scroll
        // listener needs for findFirstVisibleItemPosition.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        mGallery.setLayoutManager(layoutManager);
        mGallery.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Paging starts only after a page has set the cursor and while no other request is
                // running.
                if (!mIsLoading && !TextUtils.isEmpty(mLastPhotoId)) {
                    loadPage(PageType.Next);
                }
            }

            @Override
            public boolean isLoading() {
                return mIsLoading;
            }
        });
        loadPage(PageType.Init);
    }

    private RecyclerView.LayoutManager getLayoutManager() {
        GridLayoutManager pageLayoutManager = new GridLayoutManager(mContext, mColumnCount, GridLayoutManager.VERTICAL, false);
        pageLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 spans the whole row
                if (mAdapter.getItemViewType(position) == 0) {
                    // With 3 columns, a view type 0 row takes all 3 spans and fills the row; any
                    // other item takes 1 span, a third of the row.
                    return mColumnCount;
                } else {
                    return 1;
                }
            }
        });
        return pageLayoutManager;
    }

    public void showPhotos(PageType type, List<PhotoEntity> photos) {
        mIsLoading = false;
        if (isRefreshing()) {
            setRefreshing(false);
        }
        // Refresh is skipped here because refreshPage already turned the footer off before
        // loading.
        if (!PageType.Refresh.equals(type)) {
            mAdapter.setFooterEnable(false);
        }
        if (PageType.Init.equals(type)) {
            setRefreshEnabled(true);
        }
        // Returns before touching mData, so a refresh or next page that comes back empty keeps the
        // current list; showEmptyView only shows the empty view when there is no data at all.
        if (photos == null || photos.isEmpty()) {
            showEmptyView();
            return;
        }
        // Refresh replaces the list, while Init and Next append. The first list received becomes
        // mData itself, so later pages are added into that same list.
        if(mData != null && type != PageType.Refresh) {
            mData.addAll(photos);
        } else {
            mData = photos;
        }
        if (mData == null || mData.isEmpty()) {
            showEmptyView();
            return;
        }
        hideEmptyView();
        mAdapter.setData(mData);
        mAdapter.notifyDataSetChanged();
        // The cursor comes from the last item of this page only; a null last item leaves the
        // previous cursor in place.
        PhotoEntity lastPhoto = photos.get(photos.size() - 1);
        if (lastPhoto != null) {
            mLastPhotoId = lastPhoto.getId();
        }
    }

    private void showEmptyView() {
        if (mEmptyView != null && isEmptyData()) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isEmptyData() {
        return mData == null || mData.isEmpty();
    }

    private void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void loadPage(PageType pageType) {
        // The flag is set before the request starts, so scroll events during the load cannot queue
        // a second one.
        mIsLoading = true;
        switch (pageType) {
            case Init:
                loadFirstPage();
                break;
            case Refresh:
                refreshPage();
                break;
            case Next:
                loadNextPage();
                break;
        }
    }

    private void loadFirstPage() {
        // Pull-to-refresh stays off during the first load and is turned back on by showPhotos or
        // onError for the Init type.
        setRefreshEnabled(false);
        mAdapter.setFooterEnable(true);
        bindOnUI(EventManager.loadEventPhotos(mContext))
                .subscribe(new PhotoObserver(PageType.Init));
    }

    private void loadNextPage() {
        // Without a cursor there is nothing to page from, so no request is made.
        if(TextUtils.isEmpty(mLastPhotoId)) {
            return;
        }
        bindOnUI(EventManager.loadEventPhotos(mContext, mLastPhotoId))
                .subscribe(new PhotoObserver(PageType.Next));
    }

    private void refreshPage() {
        mAdapter.setFooterEnable(false);
        bindOnUI(EventManager.loadEventPhotos(mContext))
                .subscribe(new PhotoObserver(PageType.Refresh));
    }

    @Override
    int getCustomContentView() {
        return R.layout.fragment_instagram_gallery;
    }

    @Override
    int[] getPullToRefreshColorResources() {
        return new int[]{R.color.default_color_primary};
    }

    @Override
    boolean pullToRefreshEnabled() {
        return true;
    }

    /**
     * Carries the page type of the request, so the result is appended, replaces the list, or
     * re-enables refresh as that type requires.
     */
    private class PhotoObserver implements Observer<List<PhotoEntity>> {
        private PageType mPageType;

        public PhotoObserver(PageType pageType) {
            mPageType = pageType;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // Resets the loading flag, refresh indicator and footer so that a later scroll or pull
            // can retry.
            showEmptyView();
            mIsLoading = false;
            if (isRefreshing()) {
                setRefreshing(false);
            }
            if (PageType.Init.equals(mPageType)) {
                setRefreshEnabled(true);
            }
            mAdapter.setFooterEnable(false);
            if (mAdapter != null) {
                mAdapter.setFooterEnable(false);
            }
        }

        @Override
        public void onNext(List<PhotoEntity> photoEntities) {
            showPhotos(mPageType, photoEntities);
        }
    }

    private abstract static class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        private LinearLayoutManager mLinearLayoutManager;
        private int previousTotal = 0;
        private boolean loading = false;
        private int visibleThreshold = 1;
        int firstVisibleItem, visibleItemCount, totalItemCount;

        private int current_page = 1;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
            this.mLinearLayoutManager = linearLayoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

            if (isLoading()) {
                if (totalItemCount > previousTotal) {
                    previousTotal = totalItemCount;
                }
            }
            // Fires when the items left beyond the visible ones are no more than the first visible
            // position plus 1. For example, with 30 items, 12 visible and the first at 17: 30 - 12
            // = 18 <= 18, so onLoadMore is called. The first check stops it firing when every item
            // already fits on screen.
            if (!isLoading() && totalItemCount > visibleItemCount && totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
                current_page++;
                onLoadMore(current_page);
            }
        }

        public abstract void onLoadMore(int current_page);
        public abstract boolean isLoading();
    }
}
