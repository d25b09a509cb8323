/*
 * Opens the home on the Leaderboard module for event 1 and reads the board through the ViewPager.
 * The helper rows finds the first page's result list, and text reads a TextView from a view or
 * from the home. The first test walks the route, the split tabs, the division dialog, a row click
 * and a route switch, waiting after each step for the row or page count it expects. The second
 * test replaces the rule's server with one serving edited sample data on the same port, and
 * restores the rule's server in finally whatever the outcome.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eventserver.EventServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: the leaderboard module shows the event's routes in its drop-down, a tab per split after
 * the start, the split's board from the server for the chosen division, and a row opens the
 * participant's details.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    @Before
    public void downloadEventConfig() {
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
    }

    @Test
    public void routesSplitsDivisionFilterAndRows() throws Exception {
        Intent intent = new Intent(EventApp.getApplication(), HomeActivity.class).putExtra("module", "Leaderboard");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ViewPager pager = home.findViewById(R.id.leader_board_pager);
        // Polls until the pager has a page and its list shows both rows; rows returns null before
        // the first page exists, hence the null check first.
        EventServerRule.waitFor(() -> rows(pager) != null && rows(pager).getChildCount() == 2);

        assertEquals("Marathon", text(home, R.id.dropdown_title));
        assertEquals(2, pager.getAdapter().getCount());
        // There is no tab for the start; the first split after it, Half, is tab 0.
        assertEquals("Half", pager.getAdapter().getPageTitle(0));
        assertEquals("Finish", pager.getAdapter().getPageTitle(1));
        // the overall board of the first split, best place first
        View first = rows(pager).getChildAt(0);
        assertEquals("1", text(first, R.id.leader_board_position));
        assertEquals("01:15:00", text(first, R.id.leader_board_time));
        // the first split after the start has no earlier place to compare: no trend mark
        assertEquals(View.INVISIBLE, first.findViewById(R.id.leader_board_trend).getVisibility());

        // the division filter: Women
        home.findViewById(R.id.leader_board_filters_edit).performClick();
        // The filter button opens an AlertDialog, and the latest dialog from the shadow gives
        // access to its list and buttons.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        assertEquals("Women", choices.getAdapter().getItem(0));
        // Choosing Women takes effect only after the positive button; the board then reloads with
        // one row.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EventServerRule.waitFor(() -> rows(pager).getChildCount() == 1);
        assertEquals("Women", text(home, R.id.leader_board_filter_title));
        assertEquals("Ana Silva", text(rows(pager).getChildAt(0), R.id.people_name));

        // a row opens the participant's details
        rows(pager).getChildAt(0).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(ParticipantDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The row's participant id reaches the details screen as the string extra "ParticipantId".
        assertEquals("501", details.getStringExtra("ParticipantId"));

        // the other route from the drop-down: one split, no divisions
        home.findViewById(R.id.dropdown_title_container).performClick();
        ((ViewGroup) home.findViewById(R.id.dropdown_ext_container)).getChildAt(0).performClick();
        EventServerRule.waitFor(() -> pager.getAdapter().getCount() == 1);
        assertEquals("10K", text(home, R.id.dropdown_title));
        assertEquals("Finish", pager.getAdapter().getPageTitle(0));
        // With no divisions on this route the filter bar is removed from the layout, not just made
        // invisible.
        assertEquals(View.GONE, home.findViewById(R.id.leader_board_filter_bar).getVisibility());
    }

    @Test
    public void aTimeOfADayOrMoreShowsAllItsHours() throws Throwable {
        // other data than the sample's: an ultra runner at 25h 1m 1s
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(EventServerRule.SAMPLE_DATA.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // 90061000 ms is 90061 s, and 25 × 3600 = 90000, plus 60 and 1, gives 25 h 1 min 1 s. The
        // value is set on the first entry of the "all" list under keys "1" and "101".
        data.getAsJsonObject("leaderboard").getAsJsonObject("1").getAsJsonObject("101").getAsJsonArray("all")
                .get(0).getAsJsonObject().addProperty("totalTime", 90061000L);
        File file = File.createTempFile("ultra", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The rule's server is stopped first so the new server can take DEV_PORT with the edited
        // file.
        mServer.after();
        EventServer server = new EventServer(file, EventServerRule.DEV_PORT);
        try {
            Intent intent = new Intent(EventApp.getApplication(), HomeActivity.class).putExtra("module", "Leaderboard");
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            ViewPager pager = home.findViewById(R.id.leader_board_pager);
            EventServerRule.waitFor(() -> rows(pager) != null && rows(pager).getChildCount() == 2);
            // The hours run past 24 instead of wrapping into days: 25:01:01.
            assertEquals("25:01:01", text(rows(pager).getChildAt(0), R.id.leader_board_time));
        } finally {
            // Stops the temporary server, then before() restarts the rule's server, undoing the
            // after() call above.
            server.stop();
            mServer.before();
        }
    }

    /**
     * Returns null while the pager has no pages; otherwise it returns the result list of its first
     * child page only, which here is the first split's.
     */
    private static RecyclerView rows(ViewPager pager) {
        return pager.getChildCount() == 0 ? null : (RecyclerView) pager.getChildAt(0).findViewById(R.id.leader_board_results);
    }

    /**
     * Takes a View or a HomeActivity. Any other object, or an id whose view is not a TextView,
     * fails with ClassCastException.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((HomeActivity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
