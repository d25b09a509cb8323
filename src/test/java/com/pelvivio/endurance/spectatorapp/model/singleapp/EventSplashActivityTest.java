/*
 * Opens the splash screen with an event id and checks what it leaves behind: an OK result, the
 * current event id, that event's theme colour and its stored details. The second test opens event
 * 1 and then event 2, and checks that event 2's theme colour replaces event 1's.
 */
package com.pelvivio.endurance.spectatorapp.model.singleapp;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventManager;
import com.pelvivio.endurance.spectatorapp.model.event.MultiEventManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventSplashActivityTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    /**
     * open() puts an Event holding only the id into the splash's intent, waits until the splash
     * finishes, and returns it so its result can be read.
     */
    private static Activity open(long eventId) throws InterruptedException {
        Event event = new Gson().fromJson("{\"eventId\":" + eventId + "}", Event.class);
        Intent intent = new Intent(EventApp.getApplication(), EventSplashActivity.class)
                .putExtra(EventSplashActivity.KEY_EVENT, event);
        Activity splash = Robolectric.buildActivity(EventSplashActivity.class, intent).setup().get();
        EventServerRule.waitFor(splash::isFinishing);
        return splash;
    }

    @Test
    public void openingAnEventStoresItsConfigAndDetailsThenReturnsOk() throws Exception {
        Activity splash = open(1);

        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertEquals(1, MultiEventManager.getCurrentEventId());
        assertEquals("#D32F2F", ConfigurationManager.getThemeColorStyle(EventApp.getApplication()));
        // The details are stored asynchronously, possibly after the splash finishes, so the test
        // polls before asserting.
        EventServerRule.waitFor(() -> EventManager.loadLocalEventDetails() != null
                && "City Marathon".equals(EventManager.loadLocalEventDetails().getEventName()));
        assertEquals("City Marathon", EventManager.loadLocalEventDetails().getEventName());
    }

    @Test
    public void anotherEventIsAskedWithoutTheCurrentEventsConfigVersion() throws Exception {
        open(1);
        // event 1 stored its config version 3; event 2's config is only at version 1
        Activity splash = open(2);

        // "#1976D2" differs from event 1's "#D32F2F", so this shows event 2's config was applied
        // rather than skipped.
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertEquals("#1976D2", ConfigurationManager.getThemeColorStyle(EventApp.getApplication()));
    }
}
