package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.photo.PhotoListPaginationAdapter;

import com.squareup.picasso.PicassoProvider;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.endurance.spectatorapp.model.event.EventService;
import com.pelvivio.endurance.spectatorapp.model.pojo.PhotoEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.IntagramDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import arch.widget.pagination.PaginationFactory;
import arch.widget.pagination.PaginationRecyclerView;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event's Photo module: a paged grid that loads the next page at its end and retries a failed one. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    /**
     * Depth-first search in child order: it returns the view itself if it matches, else the first
     * match among its descendants, else null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens event 1's home on the Photo module. The grid is added to the window later, so this
     * waits until it can be found.
     */
    public static HomeActivity openGallery() throws Exception {
        // Picasso takes its context from its provider (in the manifest; Robolectric starts no providers)
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The config must be downloaded before the home reads which modules it has.
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
        Intent intent = new Intent(EventApp.getApplication(), HomeActivity.class).putExtra("module", "Photo");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        EventServerRule.waitFor(() -> find(home.getWindow().getDecorView(), PaginationRecyclerView.class) != null);
        return home;
    }

    @Test
    public void gridPagesOnAtItsEndAndRetriesAFailedPage() throws Throwable {
        HomeActivity home = openGallery();
        PaginationRecyclerView grid = find(home.getWindow().getDecorView(), PaginationRecyclerView.class);
        GalleryPagerItem2Fragment gallery = (GalleryPagerItem2Fragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.module_container).getChildFragmentManager().getFragments().get(0);
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        // the first page of 24 fills the grid and its end is in view: the next page starts after p24
        EventServerRule.waitFor(() -> adapter.getItemCount() == 26);
        assertEquals(26, adapter.getItemCount());
        assertEquals("p26", ((PhotoListPaginationAdapter) adapter).getPagination().getEntityAtPosition(25).getId());

        // a refresh while the server is gone fails: the grid keeps its photos and offers a retry row
        mServer.after();
        gallery.onRefresh();
        // 26 photos plus the retry row make 27.
        EventServerRule.waitFor(() -> adapter.getItemCount() == 27);
        assertEquals(27, adapter.getItemCount());
        mServer.before();
        // the retry row as the grid makes it for its last position
        ((RecyclerView.Adapter) adapter).createViewHolder(grid, adapter.getItemViewType(26)).itemView.performClick();
        EventServerRule.waitFor(() -> adapter.getItemCount() < 27);
        assertEquals("p1", ((PhotoListPaginationAdapter) adapter).getPagination().getEntityAtPosition(0).getId());
        // Depending on timing the grid holds the first page of 24 or has also started the next one
        // (26). The message shows the actual count.
        assertTrue(String.valueOf(adapter.getItemCount()), adapter.getItemCount() == 24 || adapter.getItemCount() == 26);
    }

    /** The details screen, noting each photo it counts a view for. */
    public static class CountingDetailsActivity extends IntagramDetailsActivity {
        final List<String> mCounted = new ArrayList<>();

        @Override
        public void onPhotoLoaded(int position) {
            // The id is looked up in the pagination carried by the details' intent, at the loaded
            // position.
            mCounted.add(PaginationFactory.<PhotoEntity>getIntentPagination(getIntent()).getEntityAtPosition(position).getId());
            super.onPhotoLoaded(position);
        }
    }

    /**
     * Read from the server on each call, so view counts and removals show up.
     */
    private static List<PhotoEntity> serverPhotos() {
        return EventService.getPhotos("1", 50, null).toBlocking().first();
    }

    @Test
    public void aTappedPhotoOpensTheDetailsWhichCountAViewAndHideAnInappropriatePhoto() throws Exception {
        HomeActivity home = openGallery();
        PaginationRecyclerView grid = find(home.getWindow().getDecorView(), PaginationRecyclerView.class);
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        EventServerRule.waitFor(() -> adapter.getItemCount() == 26);
        // Position 1 is the second photo, p2, so the details open on page 1.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult details = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(IntagramDetailsActivity.class.getName(), details.intent.getComponent().getClassName());

        CountingDetailsActivity pager = Robolectric.buildActivity(CountingDetailsActivity.class, details.intent).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.instagram_details_pager);
        assertEquals(1, viewPager.getCurrentItem());
        // the pager holds the neighbours too: the page of the tapped photo is the one with its caption
        View page = null;
        // The pager also holds the neighbouring pages. If no caption matches, page stays null and
        // the next assertion fails with a NullPointerException.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            TextView caption = viewPager.getChildAt(i).findViewById(R.id.instagram_details_item_caption_text);
            if ("Mile 2".equals(caption.getText().toString())) {
                page = viewPager.getChildAt(i);
            }
        }
        assertEquals("2 VIEWS", ((TextView) page.findViewById(R.id.instagram_details_item_view_count)).getText().toString());
        // the shown photo counts a view on the server, its neighbours none
        EventServerRule.waitFor(() -> serverPhotos().get(1).getViews() == 3);
        assertEquals(3, serverPhotos().get(1).getViews());
        assertEquals(Arrays.asList("p2"), pager.mCounted);

        page.findViewById(R.id.btn_mark_inappropriate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Marking the photo removes it from the pager: 26 become 25.
        EventServerRule.waitFor(() -> viewPager.getAdapter().getCount() == 25);
        assertEquals(25, viewPager.getAdapter().getCount());
        assertEquals(25, serverPhotos().size());
        assertEquals("p3", serverPhotos().get(1).getId());
        // the photo now in its place is shown and counted, the first photo is not
        assertEquals(Arrays.asList("p2", "p3"), pager.mCounted);

        // back on the grid, the photo has left it too
        pager.finish();
        assertEquals(IntagramDetailsActivity.RESULT_PHOTOS_REMOVED, shadowOf(pager).getResultCode());
        // The result is handed to the home by hand, since finishing the details does not deliver
        // it here.
        shadowOf(home).receiveResult(details.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        assertEquals(25, adapter.getItemCount());
    }
}
