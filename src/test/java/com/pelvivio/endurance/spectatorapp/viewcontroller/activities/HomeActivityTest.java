/*
 * Exercises HomeActivity for event 1, whose config each test downloads before it builds the
 * screen. The first test reads the home tiles and the drawer, then clicks a drawer entry and a
 * tile that each start BrowserActivity on their link. The second moves through two drawer modules,
 * waits for each to show loaded content, and checks that back returns straight to the home module.
 * The third starts the screen with a module extra that the event does not configure and checks
 * that the screen settles on the home module.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Module;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.HomeFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    @Before
    public void downloadEventConfig() {
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
    }

    @Test
    public void homeShowsTheEventTilesAndLiveBarsAndOpensWhatTheyName() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EventServerRule.waitFor(() -> true);

        // the "home" module reaches HomeFragment, which lays out the configured tiles
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.module_container) instanceof HomeFragment);
        List<String> tiles = new ArrayList<>();
        android.view.ViewGroup container = home.findViewById(R.id.tile_list_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            tiles.add(((TextView) container.getChildAt(i).findViewById(R.id.tile_title)).getText().toString());
        }
        // Compared ignoring case, so the casing the tiles display does not matter. The title, by
        // contrast, is checked in capitals.
        assertTrue(tiles.toString(), "[Event Details, Messages, Register]".equalsIgnoreCase(tiles.toString()));
        assertEquals("CITY MARATHON", home.getTitle().toString());

        ListView drawer = home.findViewById(R.id.drawer_list);
        // Four drawer entries, with Results at position 3.
        assertEquals(4, drawer.getAdapter().getCount());
        assertEquals("Results", drawer.getAdapter().getItem(3));

        // a link live bar opens the browser on its URL
        drawer.performItemClick(null, 3, 3);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1/results", browser.getStringExtra("LoadUrl"));

        // a tile of a link module opens the browser on the module's URL
        View register = container.getChildAt(2);
        register.performClick();
        assertEquals("http://127.0.0.1/register", shadowOf(home).getNextStartedActivity().getStringExtra("LoadUrl"));
    }

    @Test
    public void backAfterTwoModulesFromTheDrawerShowsTheHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EventServerRule.waitFor(() -> true);
        ListView drawer = home.findViewById(R.id.drawer_list);
        // The module at position 1 counts as loaded once the event location text is non-empty, and
        // only then is position 2 opened.
        drawer.performItemClick(null, 1, 1);
        TextView location = home.findViewById(R.id.event_location);
        EventServerRule.waitFor(() -> location.getText().length() > 0);
        drawer.performItemClick(null, 2, 2);
        android.view.ViewGroup messages = home.findViewById(R.id.message_list);
        // Position 2 is the messages module, which counts as loaded once its list shows two
        // messages.
        EventServerRule.waitFor(() -> messages.getChildCount() == 2);
        assertEquals(Module.MESSAGES, home.getCurrentModule().getName());

        // One back press from the second module lands on the home, not on the module at position
        // 1, and restores the event's title.
        home.onBackPressed();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.module_container) instanceof HomeFragment);
        assertEquals(Module.HOME, home.getCurrentModule().getName());
        assertEquals("CITY MARATHON", home.getTitle().toString());
    }

    @Test
    public void aModuleNamedByTheIntentThatTheEventLacksFallsBackToTheHome() throws Exception {
        // MyFavorite is a module that this event does not configure.
        Intent intent = new Intent(EventApp.getApplication(), HomeActivity.class).putExtra("module", "MyFavorite");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();

        assertEquals(Module.HOME, home.getCurrentModule().getName());
        // The fallback also leaves the people module hidden.
        assertTrue(!home.isPeopleModuleShown());
    }
}
