/*
 * Checks the debug screen in two ways. The first test makes sure that choosing the DEV server type
 * stores it and makes the app configuration load from an event server on the local machine. The
 * second makes sure that logs sent on the RxBus are filtered by athlete id when they are shown.
 * The first test runs its own EventServer on the dev port and stops it in a finally block. The
 * second sends its log events before the activity is created, so the screen must show logs that
 * were kept from before it opened.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.location.Location;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import eventserver.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void switchingToDevPointsTheAppAtTheEventServerOnThisMachine() throws Exception {
        // Serves the sample data on the dev port, which is where the DEV type points the app.
        EventServer server = new EventServer(EventServerRule.SAMPLE_DATA, EventServerRule.DEV_PORT);
        try {
            // PROD is stored first, so the DEV assertion below can pass only if the radio check
            // changed the stored type.
            ServerConfigureManager.getInstance().saveServerType(ServerConfigureManager.ServerType.PROD);
            DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
            RadioGroup types = debug.findViewById(R.id.debug_server_types);

            // The test relies on each radio button's id being its type's ordinal plus one.
            // Checking the group fires its change listener, and no confirm step is needed before
            // the type is read back.
            types.check(ServerConfigureManager.ServerType.DEV.ordinal() + 1);

            assertEquals(ServerConfigureManager.ServerType.DEV, ServerConfigureManager.getInstance().getServerType());
            assertEquals("http://127.0.0.1:18745/app/logo.png",
                    ConfigurationManager.loadAppConfig().toBlocking().first().getLogo());
        } finally {
            server.stop();
        }
    }

    @Test
    public void logsSentUnderALogKeyAreShownForTheAthleteId() {
        Location fix = new Location("gps");
        fix.setLatitude(40.5);
        fix.setLongitude(-74.25);
        Location other = new Location("gps");
        other.setLatitude(41.75);
        other.setLongitude(-73.5);
        // One batch under log_participants holds two athletes, 501 and 502, each with a different
        // location.
        RxBus.send(new DebugActivity.LogEvent("log_participants", Arrays.asList(
                new DebugActivity.LogItem("501", new LocationEntity(fix)),
                new DebugActivity.LogItem("502", new LocationEntity(other)))));
        // A GPS log for athlete 501 that carries the fix and an outOfBound note.
        RxBus.send(new DebugActivity.LogEvent("log_gps", new DebugActivity.LogItem("501", fix, "outOfBound")));
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();

        ((EditText) debug.findViewById(R.id.debug_athlete_id)).setText("501");
        debug.findViewById(R.id.debug_show_logs).performClick();

        String logs = ((TextView) debug.findViewById(R.id.debug_logs)).getText().toString();
        // the participants' batch and the GPS fix both reach athlete 501's log, and only those
        assertTrue(logs, logs.contains("40.500000,-74.250000"));
        assertTrue(logs, logs.contains("outOfBound"));
        assertFalse(logs, logs.contains("41.750000"));
    }
}
