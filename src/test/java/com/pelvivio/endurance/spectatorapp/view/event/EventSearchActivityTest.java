/*
 * Runs EventSearchActivity against a local event server started for each test. Typing filters the
 * server's event list without regard to case, a tap on a result returns that event to the caller,
 * and a tap on the clear icon empties the field. tapUp sends a lone ACTION_UP at a chosen x,
 * centred vertically on the view.
 */
package com.pelvivio.endurance.spectatorapp.view.event;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.data.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import eventserver.EventServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventSearchActivityTest {

    private EventServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = EventServerRule.startDevServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void typingFiltersTheEventsAndAPickComesBackAsTheResult() throws Exception {
        EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class).setup().get();
        EditText query = search.findViewById(R.id.et_event_search);
        RecyclerView results = search.findViewById(R.id.results_event_search);
        View noResults = search.findViewById(R.id.results_no_events);
        // Before any query, the results list is hidden.
        assertEquals(View.GONE, results.getVisibility());

        // the search runs on the list from the server (at once or when it arrives), case-blind
        query.setText("RUN");
        // The list may still be loading from the server, so the test waits for the results to
        // show.
        EventServerRule.waitFor(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(2, results.getAdapter().getItemCount());
        // A fixed 1080x1920 measure and layout makes the RecyclerView bind view holders; without
        // it, findViewHolderForAdapterPosition returns null.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        View nightRun = results.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Harbour Night Run", ((TextView) nightRun.findViewById(R.id.event_name)).getText().toString());
        assertEquals("Old Harbour", ((TextView) nightRun.findViewById(R.id.event_location)).getText().toString());

        query.setText("relay");
        // "relay" matches no event, so the empty view shows and the list hides.
        EventServerRule.waitFor(() -> noResults.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());

        query.setText("");
        // Checked without waiting: clearing the query hides the empty view at once.
        assertEquals(View.GONE, noResults.getVisibility());

        query.setText("night");
        EventServerRule.waitFor(() -> results.getVisibility() == View.VISIBLE);
        // Laid out again so the new adapter contents have view holders before the click.
        results.layout(0, 0, 1080, 1920);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity shadow = shadowOf(search);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The chosen event comes back under "event_selected"; event 11 is the first match for
        // "night".
        assertEquals(11, ((Event) result.getSerializableExtra("event_selected")).getEventId());
        assertEquals(true, search.isFinishing());
    }

    @Test
    public void tappingTheClearIconAfterATapInTheEmptyFieldClearsTheQuery() {
        EventSearchActivity search = Robolectric.buildActivity(EventSearchActivity.class).setup().get();
        EditText query = search.findViewById(R.id.et_event_search);
        // The first tap lands mid-field while the text is empty, before any clear icon exists.
        tapUp(query, query.getWidth() / 2f);
        query.setText("run");
        // the middle of the clear icon, which sits inside the right padding
        tapUp(query, query.getWidth() - query.getPaddingRight() - query.getCompoundDrawables()[2].getBounds().width() / 2f);
        assertEquals("", query.getText().toString());
    }

    private static void tapUp(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // Returns the obtained event to the pool once it has been dispatched.
        event.recycle();
    }
}
