/*
 * Robolectric tests open HomeActivity on the messages module against the server that
 * EventServerRule provides, after event configuration 1 has been downloaded. The first test walks
 * the list's order, the drawer's unread label and the details intent a row tap produces, then
 * builds that details screen and waits for the drawer label to drop by one. The second test counts
 * the analytics log lines that opening the module writes. Both tests poll with
 * EventServerRule.waitFor, because the list and the drawer fill in asynchronously after setup.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.message.MessageDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the messages module lists the server's messages newest first; a tap opens the message's
 * details, which marks it read, and the home's unread count follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesFragmentTest {

    /**
     * The rule supplies the event server for each test, and the configuration download and message
     * list below read from it.
     */
    @Rule
    public EventServerRule mServer = new EventServerRule();

    @Before
    public void downloadEventConfig() {
        // toBlocking().last() blocks until the download observable completes, so HomeActivity is
        // built only with configuration 1 in place; an empty or failing download throws here
        // instead.
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
    }

    @Test
    public void listsMessagesOpensOneAndTheUnreadCountFollows() throws Exception {
        Intent intent = new Intent(EventApp.getApplication(), HomeActivity.class).putExtra("module", "Messages");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        RecyclerView list = home.findViewById(R.id.message_list);
        ListView drawer = home.findViewById(R.id.drawer_list);
        // Polls until both the two message rows and the third drawer entry's count have arrived,
        // since the list and the drawer load independently.
        EventServerRule.waitFor(() -> list.getChildCount() == 2 && "Messages (2)".equals(drawer.getAdapter().getItem(2)));

        // Row 0 is the newer message, so the adapter must keep the server's messages newest first.
        assertEquals("Start moved", ((TextView) list.getChildAt(0).findViewById(R.id.message_title)).getText().toString());
        assertEquals("Welcome", ((TextView) list.getChildAt(1).findViewById(R.id.message_title)).getText().toString());
        assertEquals("Messages (2)", drawer.getAdapter().getItem(2));

        // Row 1 is "Welcome", the message whose id "11" the intent must carry.
        list.getChildAt(1).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), details.getComponent().getClassName());
        // resolveActivity returns null unless the details activity is declared in the manifest, so
        // this checks that the intent could really launch.
        assertNotNull(home.getPackageManager().resolveActivity(details, 0));
        assertEquals("11", ((Message) details.getSerializableExtra(MessageDetailsActivity.MESSAGE_INFO)).getId());
        // The event id travels as the string "1" under its own extra, matching the configuration
        // downloaded in setup.
        assertEquals("1", details.getStringExtra("key_event_iD"));

        // Setting up the details screen is what marks the message read, and the home's drawer,
        // still held here, is then expected to show one fewer unread.
        MessageDetailsActivity screen = Robolectric.buildActivity(MessageDetailsActivity.class, details).setup().get();
        EventServerRule.waitFor(() -> "Messages (1)".equals(drawer.getAdapter().getItem(2)));
        assertEquals("Welcome", ((TextView) screen.findViewById(R.id.notif_subject)).getText().toString());
        // The details screen takes its title from the downloaded event's name.
        assertEquals("City Marathon", screen.getTitle().toString());
        assertEquals("Messages (1)", drawer.getAdapter().getItem(2));
    }

    @Test
    public void openingTheModuleLogsItsAnalyticsEventOnce() throws Exception {
        List<String> opened = new ArrayList<>();
        Timber.Tree analytics = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Matches on a substring, so any log line that mentions the module opening counts,
                // whatever its priority or tag.
                if (message.contains("Open Messages")) {
                    opened.add(message);
                }
            }
        };
        // The tree is planted before the activity is built so that logs written during setup are
        // captured.
        Timber.plant(analytics);
        try {
            Intent intent = new Intent(EventApp.getApplication(), HomeActivity.class).putExtra("module", "Messages");
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            RecyclerView list = home.findViewById(R.id.message_list);
            // Waiting for the two rows lets any logging triggered by the list load happen before
            // the count is checked.
            EventServerRule.waitFor(() -> list.getChildCount() == 2);
            // Exactly one entry means loading the list does not log the opening a second time.
            assertEquals(1, opened.size());
        } finally {
            // Uprooting in finally keeps this tree from collecting logs in later tests even when
            // an assertion fails.
            Timber.uproot(analytics);
        }
    }
}
