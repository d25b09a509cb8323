/*
 * Shows a paged photo list with pull-to-refresh. A single pagination object, created once from
 * PhotoListPaginationFactory, is bound to the recycler view, and the fragment listens for each
 * loaded page. Loading starts when the view is created and on every refresh, first clearing the
 * loader's last photo id. After a page that reports more items, the last loaded photo's id is
 * given to the loader for the next request. Tapping a photo opens a details screen with the
 * pagination and position; on return, the result either merges pages loaded there or replaces the
 * whole set.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import arch.widget.pagination.Pagination;
import arch.widget.pagination.PaginationFactory;
import arch.widget.pagination.PaginationRecyclerView;
import arch.widget.pagination.PaginationTrackingListener;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.IntagramDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.photo.PhotoListPaginationFactory;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.photo.PhotoPaginationLoader;

public class GalleryPagerItem2Fragment extends SwipeRefreshFragment<PaginationRecyclerView>
        implements PaginationTrackingListener {

    private static final String TAG = "GalleryPagerItem2Fragment";
    private static final int REQUEST_CODE_TO_DETAILS = 0xB7;
    private PaginationRecyclerView mRecyclerView;
    /**
     * Null until the first bindPaginationFromResult call that has both a context and the recycler
     * view.
     */
    private Pagination<PhotoEntity> mPhotoPagination;

    @Override
    int getCustomContentView() {
        return R.layout.fragment_instagram_gallery;
    }

    @Override
    protected void onCreateCustomContentView(LayoutInflater inflater, PaginationRecyclerView customContentView, Bundle
            savedInstanceState) {
        mRecyclerView = customContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setHasFixedSize(true);
        // Passing null creates the pagination. This must run before reloadPhotos, which reads the
        // loader from mPhotoPagination.
        bindPaginationFromResult(null);
        reloadPhotos();
    }

    /**
     * On the first call it creates the pagination, registers this fragment as tracking listener
     * and wires item clicks. On later calls it merges the pagination carried by the intent into
     * the existing one and refreshes the adapter. If the intent carries none, nothing changes.
     */
    private void bindPaginationFromResult(Intent data) {
        if (mRecyclerView == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        if (mPhotoPagination == null) {
            // Add photo items
            mPhotoPagination = PhotoListPaginationFactory.create(getContext())
                    .bindPagination(getContext(), (Intent) null, mRecyclerView);
            mPhotoPagination.addTrackingListener(this);
            mRecyclerView.setOnItemClickListener((position, photo, id) -> {
                onPhotoEntityClick(position);
            });
        } else {
            // Append photo items
            Pagination<PhotoEntity> pagination = PaginationFactory.getIntentPagination(data);
            if (pagination != null) {
                mPhotoPagination.merge(pagination);
                // Notify the pagination data set changed.
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the current contents with the intent's pagination and refreshes the adapter even
     * when none was found. If 0 entities remain, the empty view is shown.
     */
    private void emptyPaginationFromResult(Intent data) {
        if (mPhotoPagination == null || mRecyclerView == null) {
            return;
        }
        Pagination<PhotoEntity> pagination = PaginationFactory.getIntentPagination(data);
        if (pagination == null) {
            Log.e(TAG, "Null Pagination from Intent.");
        } else {
            mPhotoPagination.copy(pagination);
        }
        // Notify the pagination data set changed.
        mRecyclerView.getAdapter().notifyDataSetChanged();
        if (mPhotoPagination.getEntitiesCount() == 0) {
            showEmptyView();
        }
    }

    /**
     * The tapped position and the whole pagination travel in the intent, so the details screen can
     * page on from that photo.
     */
    private void onPhotoEntityClick(int position) {
        Intent detailIntent = new Intent(getContext(), IntagramDetailsActivity.class);
        PaginationFactory.addPaginationIntent(detailIntent, position, mPhotoPagination);
        startActivityForResult(detailIntent, REQUEST_CODE_TO_DETAILS);
    }

    /**
     * Clearing the last photo id means the next request carries no cursor. The empty view stays
     * hidden and the spinner shows until onPaginationLoaded.
     */
    private void reloadPhotos() {
        hideEmptyView();
        setRefreshing(true);
        ((PhotoPaginationLoader) getPaginationLoader()).setLastPhotoId(null);
        mRecyclerView.reload();
    }

    @Override
    void onRefresh() {
        reloadPhotos();
    }

    @Override
    int[] getPullToRefreshColorResources() {
        return new int[]{R.color.default_color_primary};
    }

    @Override
    boolean pullToRefreshEnabled() {
        return true;
    }

    @Override
    protected void initEmptyView(View emptyView) {
        super.initEmptyView(emptyView);
        if (mEmptyView != null) {
            TextView emptyIcon = (TextView) mEmptyView.findViewById(R.id.empty_icon);
            emptyIcon.setText(R.string.instagram_empty_icon);

            TextView emptyTitle = (TextView) mEmptyView.findViewById(R.id.empty_description);
            emptyTitle.setText(R.string.instagram_empty_description);
        }
    }

    private void showEmptyView() {
        if (mEmptyView != null && isEmptyData()) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isEmptyData() {
        return mRecyclerView.getAdapter().getItemCount() == 0;
    }

    private void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner is turned off only while resumed, posted to the view. The empty view shows only
     * when the start page returned zero items, and showEmptyView also requires an empty adapter.
     * With more items, e.g. 20 loaded, the entity at index 19 supplies the cursor id for the next
     * page.
     */
    @Override
    public void onPaginationLoaded(int pageNumber, int loadedItemCount, boolean hasMoreItems, boolean isLoadingMore) {
        if (isResumed()) {
            getView().post(() -> setRefreshing(false));
        }
        boolean isFirstLoad = mPhotoPagination.isStartPage(pageNumber);
        hideEmptyView();
        if (isFirstLoad && loadedItemCount == 0) {
            showEmptyView();
        }
        if (hasMoreItems) {
            // Record last photo id if the items is loaded more.
            int itemCount = mPhotoPagination.getEntitiesCount();
            if (itemCount > 0) {
                PhotoEntity lastPhoto = mPhotoPagination.getEntityAtPosition(itemCount - 1);
                PhotoPaginationLoader pphotoLoader = getPaginationLoader();
                pphotoLoader.setLastPhotoId(lastPhoto.getId());
            }
        }
    }

    /**
     * Return casted pagination loader
     *
     * @return casted loader
     */
    private <T> T getPaginationLoader() {
        // Unchecked cast to whatever type the caller assigns to, here PhotoPaginationLoader.
        return (T) mPhotoPagination.getPaginationLoader();
    }

    /**
     * Acts only on RESULT_OK or 100 with a pagination extra. Code 100 replaces the list; RESULT_OK
     * merges the returned pages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100: the details screen reports changed likes
        if ((Activity.RESULT_OK == resultCode
                || 100 == resultCode)
                && data != null && data.getExtras() != null
                && data.getExtras().containsKey(PaginationFactory.EXTRA_PAGINATION)) {
            if (100 == resultCode) {
                emptyPaginationFromResult(data);
            } else {
                bindPaginationFromResult(data);
            }
        }
    }
}
