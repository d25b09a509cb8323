package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.adapters.photo.PhotoListPaginationAdapter;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import arch.widget.pagination.PaginationRecyclerView;
import eventserver.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The event's Photo module: a paged grid that loads the next page at its end and retries a failed one. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

    private EventServer mServer;

    private void startServer() throws Exception {
        // the port of the DEV server type; another test run on this machine may hold it a while
        for (long end = System.currentTimeMillis() + 120000; mServer == null; Thread.sleep(500)) {
            try {
                mServer = new EventServer(EventServerRule.SAMPLE_DATA, EventServerRule.DEV_PORT);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        ServerConfigureManager.getInstance().saveServerType(ServerConfigureManager.ServerType.DEV);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    static <T extends View> T find(View view, Class<T> type) {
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

    @Test
    public void gridPagesOnAtItsEndAndRetriesAFailedPage() throws Exception {
        startServer();
        // Picasso takes its context from its provider (in the manifest; Robolectric starts no providers)
        Robolectric.setupContentProvider(PicassoProvider.class);
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
        Intent intent = new Intent(EventApp.getApplication(), HomeActivity.class).putExtra("module", "Photo");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        EventServerRule.waitFor(() -> find(home.getWindow().getDecorView(), PaginationRecyclerView.class) != null);
        PaginationRecyclerView grid = find(home.getWindow().getDecorView(), PaginationRecyclerView.class);
        GalleryPagerItem2Fragment gallery = (GalleryPagerItem2Fragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.module_container).getChildFragmentManager().getFragments().get(0);
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        // the first page of 24 fills the grid and its end is in view: the next page starts after p24
        EventServerRule.waitFor(() -> adapter.getItemCount() == 26);
        assertEquals(26, adapter.getItemCount());
        assertEquals("p26", ((PhotoListPaginationAdapter) adapter).getPagination().getEntityAtPosition(25).getId());

        // a refresh while the server is gone fails: the grid keeps its photos and offers a retry row
        mServer.stop();
        mServer = null;
        gallery.onRefresh();
        EventServerRule.waitFor(() -> adapter.getItemCount() == 27);
        assertEquals(27, adapter.getItemCount());
        startServer();
        // the retry row as the grid makes it for its last position
        ((RecyclerView.Adapter) adapter).createViewHolder(grid, adapter.getItemViewType(26)).itemView.performClick();
        EventServerRule.waitFor(() -> adapter.getItemCount() < 27);
        assertEquals("p1", ((PhotoListPaginationAdapter) adapter).getPagination().getEntityAtPosition(0).getId());
        assertTrue(String.valueOf(adapter.getItemCount()), adapter.getItemCount() == 24 || adapter.getItemCount() == 26);
    }
}
