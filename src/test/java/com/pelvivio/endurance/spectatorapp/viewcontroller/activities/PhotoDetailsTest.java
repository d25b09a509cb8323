/*
 * Tests IntagramDetailsActivity, the details pager that opens over the photo grid's pagination for
 * event 1. firstPage() sets up Picasso and the event config and loads the first page of 24 photos,
 * and openDetails() hands that pagination and a start position to the activity through
 * PaginationFactory. One test pages past the last photo and checks that both the pager and the
 * returned pagination grow. The other tests follow each opened photo's view count. Failed sends
 * are kept in shared preferences under failed.event.view.photos, sent ones under
 * success.event.view.photos, and views() reads the counts back from the server.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.photo.PhotoListPaginationFactory;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.photo.PhotoPaginationLoader;
import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import arch.widget.pagination.Pagination;
import arch.widget.pagination.PaginationFactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The details pager over the grid's pagination: paging on past its end, and the views it counts (sent again after a failure). */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailsTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    private static int views(String photoId) {
        // Reads up to 50 photos of event 1 from the server; -1 means the id was not among them.
        for (PhotoEntity photo : EventService.getPhotos("1", 50, null).toBlocking().first()) {
            if (photo.getId().equals(photoId)) {
                return photo.getViews();
            }
        }
        return -1;
    }

    /** Whether the app has stored the photo's view as sent (the last thing a sent view's task does). */
    private static boolean viewSent(String photoId) {
        // Entries are stored as an id followed by a colon, so a leading colon bounds every entry
        // on both sides. For a stored "p12:", the searched text ":p12:" does not contain ":p1:",
        // so p1 is not taken as sent.
        return (":" + RxPreferenceUtils.getDefaultSharedPreferences().getString("success.event.view.photos", ""))
                .contains(":" + photoId + ":");
    }

    private static IntagramDetailsActivity openDetails(Pagination<PhotoEntity> pagination, int position) {
        Intent intent = new Intent(EventApp.getApplication(), IntagramDetailsActivity.class);
        // The position is the pager's start index. Ids here run from p1 at index 0, so index 22
        // shows p23 and index 11 shows p12.
        PaginationFactory.addPaginationIntent(intent, position, pagination);
        return Robolectric.buildActivity(IntagramDetailsActivity.class, intent).setup().get();
    }

    /** The grid's pagination with its first page. */
    private static Pagination<PhotoEntity> firstPage() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
        // No view pager is bound yet; the details activity gets the pagination through its intent
        // instead.
        Pagination<PhotoEntity> pagination = PhotoListPaginationFactory.create(EventApp.getApplication()).bindViewPager(null);
        pagination.loadMore();
        // 24 entries make one full first page, and the tests rely on p1 to p24 being in it.
        EventServerRule.waitFor(() -> pagination.getEntitiesCount() == 24);
        return pagination;
    }

    @Test
    public void pagingToTheLastPhotoLoadsThePhotosAfterIt() throws Exception {
        Pagination<PhotoEntity> pagination = firstPage();
        // as the grid does after a full page: the next one starts after its last photo
        ((PhotoPaginationLoader) pagination.getPaginationLoader()).setLastPhotoId("p24");
        IntagramDetailsActivity details = openDetails(pagination, 22);
        ViewPager pager = details.findViewById(R.id.instagram_details_pager);
        assertEquals(24, pager.getAdapter().getCount());

        // Index 23 is the last of the 24 photos, and reaching it makes the pager load the next
        // page.
        pager.setCurrentItem(23);
        // The next page adds p25 and p26, which brings the count to 26.
        EventServerRule.waitFor(() -> pager.getAdapter().getCount() == 26);
        assertEquals(26, pager.getAdapter().getCount());
        assertEquals("p25", pagination.getEntityAtPosition(24).getId());

        // the grid gets the longer pagination back
        details.finish();
        // finish() sets RESULT_OK and puts the pagination in the result intent, so the grid can
        // take the longer list.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(26, PaginationFactory.getIntentPagination(shadowOf(details).getResultIntent()).getEntitiesCount());
    }

    @Test
    public void viewsThatFailedAreSentWhenTheDetailsOpenAgain() throws Throwable {
        Pagination<PhotoEntity> pagination = firstPage();

        // The rule's after() is called by hand here and before() further down; the views opened in
        // between end up in the failed list.
        mServer.after();
        openDetails(pagination, 11);
        // Waits for the Dynamic-p12 key before opening the next photo, so the two failures are
        // recorded one after the other.
        EventServerRule.waitFor(() -> RxPreferenceUtils.getDefaultSharedPreferences().contains("Dynamic-p12"));
        openDetails(pagination, 0);
        // p1 joins p12 in the failed list, and then the id to send again is stored
        EventServerRule.waitFor(() -> RxPreferenceUtils.getDefaultSharedPreferences().contains("Dynamic-p1"));
        // Failed ids are joined, each with a trailing colon, in the order they failed.
        assertEquals("p12:p1:", RxPreferenceUtils.getDefaultSharedPreferences().getString("failed.event.view.photos", ""));

        mServer.before();
        // p1 still has only the single view it starts with, because the failed send was not
        // counted.
        assertEquals(1, views("p1"));
        // Opening at index 10 (p11) sends the failed views again. p1 and p12 then appear in the
        // sent list, and p1's count rises to 2.
        openDetails(pagination, 10);
        EventServerRule.waitFor(() -> viewSent("p1") && viewSent("p12"));
        assertEquals(2, views("p1"));
    }

    @Test
    public void aPhotoWhoseIdBeginsAnotherCountedIdIsCountedToo() throws Exception {
        Pagination<PhotoEntity> pagination = firstPage();
        // p12 is counted first, so its id is already in the sent list when p1, a prefix of that
        // id, is opened.
        openDetails(pagination, 11);
        EventServerRule.waitFor(() -> viewSent("p12"));

        openDetails(pagination, 0);
        EventServerRule.waitFor(() -> viewSent("p1"));
        // p1 goes from 1 to 2 views, so the stored p12 did not make p1 look as if it had already
        // been sent.
        assertEquals(2, views("p1"));
    }
}
