/*
 * Opens the home with the "module" extra set to EventDetails, so the home puts
 * EventDetailsFragment in its module container, and reads the fields the fragment fills. The
 * details arrive after setup, so each test polls with waitFor until the location text is non-empty
 * before asserting. The second test loads once, stops the server, and builds a fresh home to show
 * that details from the earlier load are still displayed.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the event details module, opened in the home as the app does, shows what GET event/{id}
 * answers: dates, address and the HTML description.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsFragmentTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    @Before
    public void downloadEventConfig() {
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
    }

    @Test
    public void showsTheEventDetailsTheServerAnswers() throws Exception {
        Intent intent = new Intent(EventApp.getApplication(), HomeActivity.class).putExtra("module", "EventDetails");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TextView location = home.findViewById(R.id.event_location);
        EventServerRule.waitFor(() -> location.getText().length() > 0);

        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.module_container) instanceof EventDetailsFragment);
        // Start and end sit on separate lines, each with a full weekday and date; both fall on the
        // same day here.
        assertEquals("Start Sunday, April 19 2026\nEnd Sunday, April 19 2026",
                ((TextView) home.findViewById(R.id.event_date)).getText().toString());
        // The address parts, place, city and country, are joined with line breaks.
        assertEquals("Riverside Park\nSpringfield\nUS", location.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.event_location_label).getVisibility());
        // The description is loaded as HTML data into the WebView and read back as the exact
        // markup.
        assertEquals("<p>42.2 km through the city.</p>",
                shadowOf((android.webkit.WebView) home.findViewById(R.id.event_desc)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void withoutTheServerTheLastLoadedDetailsAreShown() throws Exception {
        Intent intent = new Intent(EventApp.getApplication(), HomeActivity.class).putExtra("module", "EventDetails");
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        EventServerRule.waitFor(() -> ((TextView) first.findViewById(R.id.event_location)).getText().length() > 0);
        // With the server stopped, new requests cannot be answered, so the second home can only
        // show details kept from the first load.
        mServer.getServer().stop();

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TextView location = again.findViewById(R.id.event_location);
        EventServerRule.waitFor(() -> location.getText().length() > 0);
        assertEquals("Riverside Park\nSpringfield\nUS", location.getText().toString());
    }
}
