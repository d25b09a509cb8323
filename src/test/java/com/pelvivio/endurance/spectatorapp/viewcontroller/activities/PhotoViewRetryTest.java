package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.content.Intent;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.PhotoServerRule;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.photo.PhotoListPaginationFactory;
import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import arch.widget.pagination.Pagination;
import arch.widget.pagination.PaginationFactory;

import static org.junit.Assert.assertEquals;

/** A view the server did not get is kept and sent again when the details open next time. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewRetryTest {

    @Rule
    public PhotoServerRule mServer = new PhotoServerRule();

    private static int views(String photoId) {
        for (PhotoEntity photo : EventService.getPhotos("1", 50, null).toBlocking().first()) {
            if (photo.getId().equals(photoId)) {
                return photo.getViews();
            }
        }
        return -1;
    }

    private static void openDetails(Pagination<PhotoEntity> pagination, int position) {
        Intent intent = new Intent(EventApp.getApplication(), IntagramDetailsActivity.class);
        PaginationFactory.addPaginationIntent(intent, position, pagination);
        Robolectric.buildActivity(IntagramDetailsActivity.class, intent).setup();
    }

    @Test
    public void aViewThatFailedIsSentWhenTheDetailsOpenAgain() throws Throwable {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
        // the grid's pagination with its first page
        Pagination<PhotoEntity> pagination = PhotoListPaginationFactory.create(EventApp.getApplication()).bindViewPager(null);
        pagination.loadMore();
        EventServerRule.waitFor(() -> pagination.getEntitiesCount() == 24);

        mServer.after();
        openDetails(pagination, 0);
        EventServerRule.waitFor(() -> RxPreferenceUtils.getDefaultSharedPreferences()
                .getString("failed.event.view.photos", "").contains("p1:"));

        mServer.before();
        assertEquals(1, views("p1"));
        openDetails(pagination, 10);
        EventServerRule.waitFor(() -> views("p1") == 2);
        assertEquals(2, views("p1"));
    }
}
