/*
 * Drives the event list screen in Robolectric against a local event server that is started before
 * each test and stopped after it. open() builds the activity through its full start-up and blocks
 * until the adapter holds rows, so each test must call it before it touches mList or mActivity.
 * row() forces a measure and layout pass before it looks up a row, because a holder exists only
 * for a position that has been laid out. The tests read row text, click rows, the star and the
 * search bar, and check which intents the screen starts and how it handles the results that come
 * back.
 */
package com.pelvivio.endurance.spectatorapp.view.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.source.EventRepository;
import com.pelvivio.endurance.spectatorapp.model.singleapp.EventSplashActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.BrowserActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import eventserver.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {

    private EventServer mServer;

    @Before
    public void startServer() throws Exception {
        // The server is running before any activity is built, so the list's first load can reach
        // it.
        mServer = EventServerRule.startDevServer();
        // what the app's manifest entry does at start: Picasso.get() takes its context from it
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private EventListActivity mActivity;
    private RecyclerView mList;

    private View row(int position) {
        // Lays the list out at a fixed 1080 by 4000 pixels so that its rows get bound. A row
        // outside this area has no holder, so the lookup below would return null and throw. Each
        // call lays the list out again, so a row that was rebound after a data change shows its
        // new text.
        mList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 1080, 4000);
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void open() throws Exception {
        // setup() runs create, start and resume, so the activity has begun its load by the time
        // this returns.
        mActivity = Robolectric.buildActivity(EventListActivity.class).setup().get();
        mList = mActivity.findViewById(R.id.recycler_view);
        // The adapter is filled asynchronously from the server, and waiting for a non-empty
        // adapter keeps the asserts from running before the list arrives.
        EventServerRule.waitFor(() -> mList.getAdapter().getItemCount() > 0);
    }

    @Test
    public void listsTheEventsWithTheirStatusStarsAFavouriteAndOpensAnEvent() throws Exception {
        open();
        // The sample data gives five events at rows 0 to 4. Row 3 is the "AT" event, which has no
        // favourite star, and row 4 is the one marked as virtual.
        assertEquals(5, mList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.search_bar_container).getVisibility());
        View marathon = row(0);
        assertEquals("City Marathon", text(marathon, R.id.event_name));
        assertEquals("UPCOMING", text(marathon, R.id.event_status));
        assertEquals("19", text(marathon, R.id.event_day));
        assertEquals("LIVE", text(row(2), R.id.event_status));
        assertEquals(View.GONE, row(3).findViewById(R.id.event_favorite_container).getVisibility());
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.view_virtual_event).getVisibility());

        // the star sends the favourite to the server and shows what the server took
        marathon.findViewById(R.id.event_favorite).performClick();
        // row(0) is laid out again on each poll, so the star's text is read from the rebound row
        // until it turns into the starred icon.
        EventServerRule.waitFor(() -> text(row(0), R.id.event_favorite)
                .equals(mActivity.getString(R.string.icon_starred)));
        // The repository's list is read after the click, so the flag it shows for event 0 is the
        // one the server took, and event 1 is checked as unchanged.
        List<Event> events = EventRepository.getInstance().getList().toBlocking().single();
        assertTrue(events.get(0).isFavorite());
        assertTrue(!events.get(1).isFavorite());

        // an "AT" event opens the browser on its link
        ShadowActivity shadow = shadowOf(mActivity);
        // Row 3 is the same event whose star is gone, and its tap starts BrowserActivity as a
        // plain start, not for a result.
        row(3).findViewById(R.id.event_container).performClick();
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1/timing/12", browser.getStringExtra("LoadUrl"));

        // any other event opens its splash screen, and the splash's OK replaces the list by the home
        row(1).findViewById(R.id.event_container).performClick();
        // The splash is started for a result, which the shadow records apart from plain starts.
        // Its extra carries the tapped event, which is id 2 at row 1.
        ShadowActivity.IntentForResult splash = shadow.getNextStartedActivityForResult();
        assertEquals(EventSplashActivity.class.getName(), splash.intent.getComponent().getClassName());
        assertEquals(2, ((Event) splash.intent.getSerializableExtra("key_event")).getEventId());
        // Delivers RESULT_OK to the list's result handler as if the splash had finished. The list
        // then starts HomeActivity and finishes itself.
        shadow.receiveResult(splash.intent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void theSearchBarOpensTheSearchAndItsPickOpensLikeATap() throws Exception {
        open();
        ShadowActivity shadow = shadowOf(mActivity);
        mActivity.findViewById(R.id.search_bar).performClick();
        ShadowActivity.IntentForResult search = shadow.getNextStartedActivityForResult();
        assertEquals(EventSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // receiveResult finds the request code through this same intent, so the result below
        // reaches the list's handler under 1001.
        assertEquals(1001, search.requestCode);

        // Event 12 is the "AT" event, so picking it in the search must open the same browser link
        // as tapping row 3.
        Event timingCup = EventRepository.getInstance().get("12").toBlocking().single();
        shadow.receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra(EventSearchActivity.EXTRA_OUT_EVENT, timingCup));
        assertEquals("http://127.0.0.1/timing/12", shadow.getNextStartedActivity().getStringExtra("LoadUrl"));
    }
}
