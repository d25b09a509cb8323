package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;
import com.pelvivio.endurance.spectatorapp.task.PhotoTaskManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.InternetPagerAdapter;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.photo.PhotoPaginationLoader;

import arch.component.logger.MobileLog;
import arch.widget.pagination.Pagination;
import arch.widget.pagination.PaginationFactory;
import arch.widget.pagination.PaginationTrackingListener;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pager over the photos of the grid's pagination, from the tapped one on. Paging to the last photo
 * loads the next page; a shown photo counts a view; a photo marked inappropriate leaves the list.
 * The pagination goes back to the grid: RESULT_OK when only pages were added, 100 when a photo was
 * removed.
 */
public class IntagramDetailsActivity extends AppCompatActivity implements
        InternetPagerAdapter.PhotoInappropriateListener, InternetPagerAdapter.PhotoLoadListener,
        PaginationTrackingListener {

    public static final int RESULT_PHOTOS_REMOVED = 100;

    private ViewPager mPager;
    private Pagination<PhotoEntity> mPagination;
    private InternetPagerAdapter mAdapter;
    private boolean mRemoved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagination = PaginationFactory.getIntentPagination(getIntent());
        if (mPagination == null) {
            super.finish();
            return;
        }
        setContentView(R.layout.activity_instagram_details);
        // Views that did not reach the server before are sent again.
        PhotoTaskManager.restoreFailedPhotoView();
        mPager = findViewById(R.id.instagram_details_pager);
        mPagination.addTrackingListener(this);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position >= mPagination.getEntitiesCount() - 1) {
                    mPagination.loadMore();
                }
            }
        });
        bindAdapter(getIntent().getIntExtra(PaginationFactory.EXTRA_PAGINATION_POSITION, 0));
    }

    private void bindAdapter(int position) {
        // The adapter keeps its pages by position, so after a removal it is built anew. A pager that
        // had one would build the new one at its first page before moving to the current item,
        // counting a view for a photo never shown; through its own saved state it starts there.
        Parcelable current = mPager.onSaveInstanceState();
        mPager.setAdapter(null);
        mPager.onRestoreInstanceState(current);
        mAdapter = new InternetPagerAdapter(this, mPagination, this, this);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(Math.max(0, Math.min(position, mPagination.getEntitiesCount() - 1)));
    }

    @Override
    public void onPhotoLoaded(int position) {
        PhotoEntity photo = mPagination.getEntityAtPosition(position);
        if (photo != null) {
            PhotoTaskManager.postPhotoView(photo.getId());
        }
    }

    @Override
    public void syncPhotoInappropriate(int position) {
        PhotoEntity photo = mPagination.getEntityAtPosition(position);
        if (photo == null) {
            return;
        }
        EventService.markPhotoInappropriate(photo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    if (Boolean.TRUE.equals(success)) {
                        mAdapter.onPostMarkInappropriate(position);
                    }
                }, e -> MobileLog.e("Mark inappropriate failed", e));
    }

    @Override
    public void onPhotoRemoved(int position) {
        PhotoEntity photo = mPagination.removeEntityAtPosition(position);
        if (photo == null) {
            return;
        }
        PhotoTaskManager.removeInappropriatePhoto(photo.getId());
        mRemoved = true;
        if (mPagination.getEntitiesCount() == 0) {
            finish();
            return;
        }
        bindAdapter(position);
    }

    @Override
    public void onPaginationLoaded(int pageNumber, int loadedItemCount, boolean hasMoreItems, boolean isLoadingMore) {
        // The next page starts after the last photo loaded, as in the grid.
        int count = mPagination.getEntitiesCount();
        if (hasMoreItems && count > 0 && mPagination.getPaginationLoader() instanceof PhotoPaginationLoader) {
            ((PhotoPaginationLoader) mPagination.getPaginationLoader())
                    .setLastPhotoId(mPagination.getEntityAtPosition(count - 1).getId());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        if (mPagination != null) {
            Intent data = new Intent();
            PaginationFactory.addPaginationIntent(data, mPager.getCurrentItem(), mPagination);
            setResult(mRemoved ? RESULT_PHOTOS_REMOVED : RESULT_OK, data);
        }
        super.finish();
    }
}
