/*
 * Opens ParticipantDetailsActivity for a participant id and checks what it shows from the server's
 * data. The tests cover the full details, the progress indicator ending when the server is down,
 * and the current and next section of a triathlete added to a modified copy of the sample data.
 * Event 1's configuration is downloaded before each test while the rule runs the server. Tests
 * that need the server down or replaced call the rule's after() and before() themselves, and
 * restore it in finally.
 */
package com.pelvivio.endurance.spectatorapp.view.participant;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eventserver.EventServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParticipantDetailsActivityTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    @Before
    public void downloadEventConfig() {
        // last() blocks until the download finishes, so the activity finds a stored configuration.
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheFinishTimeDivisionsStageAndSplitsTheServerSends() throws Exception {
        Intent intent = new Intent(EventApp.getApplication(), ParticipantDetailsActivity.class)
                .putExtra("ParticipantId", "505").putExtra("ParticipantName", "Carla");
        ParticipantDetailsActivity activity = Robolectric.buildActivity(ParticipantDetailsActivity.class, intent)
                .setup().get();
        View finish = activity.findViewById(R.id.participant_details_finish_time);
        // The finish time shows only once the server's data arrives, so the test waits for it.
        EventServerRule.waitFor(() -> finish.getVisibility() == View.VISIBLE);

        assertEquals("Carla Mendes", text(activity.getWindow().getDecorView(), R.id.participant_details_name));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.participant_details_finish_time).contains("03:12:45"));
        // The progress indicator is hidden once the data has loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.participant_details_progress).getVisibility());

        RecyclerView divisions = activity.findViewById(R.id.participant_details_division_list);
        assertEquals(2, divisions.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, divisions.getVisibility());

        View stage = activity.findViewById(R.id.participant_details_stage_info);
        assertEquals(View.VISIBLE, stage.getVisibility());
        // The stage's total time equals the finish time from the server.
        assertEquals("03:12:45", text(stage, R.id.participant_details_stage_info_total_time));

        LinearLayout splits = activity.findViewById(R.id.participant_details_splits);
        StringBuilder rows = new StringBuilder();
        // Joins the split rows with '|' so a failed assertion prints every row.
        for (int i = 0; i < splits.getChildCount(); i++) {
            rows.append(((TextView) splits.getChildAt(i)).getText()).append('|');
        }
        assertTrue(rows.toString(), rows.toString().contains("21K"));
    }

    @Test
    public void theLoadingEndsWhenTheServerCannotBeReached() throws Throwable {
        // Stopping the server first makes the activity's request fail; restarting it in finally
        // restores what the rule set up for its own after().
        mServer.after();
        try {
            Intent intent = new Intent(EventApp.getApplication(), ParticipantDetailsActivity.class)
                    .putExtra("ParticipantId", "505");
            ParticipantDetailsActivity activity = Robolectric.buildActivity(ParticipantDetailsActivity.class, intent)
                    .setup().get();
            View progress = activity.findViewById(R.id.participant_details_progress);
            // The progress indicator must hide on failure too, not only when data arrives.
            EventServerRule.waitFor(() -> progress.getVisibility() == View.GONE);
            assertEquals(View.GONE, progress.getVisibility());
        } finally {
            mServer.before();
        }
    }

    @Test
    public void aTriathleteInTheSwimIsToldTheNextSection() throws Throwable {
        // other data than the sample's: a triathlete timed at the swim start, and a swim has no estimate
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(EventServerRule.SAMPLE_DATA.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // One stage definition shared by the two swim splits, so both count as the same section.
        String swim = "\"stage\":{\"name\":\"Swim\",\"typeId\":\"swim\",\"sequence\":1}";
        // Participant 520 has a timed swim start, a swim exit with no time, and a bike split in
        // the stage with sequence 2.
        data.getAsJsonArray("participants").add(JsonParser.parseString("{\"id\":\"520\",\"participantId\":\"520\","
                + "\"firstName\":\"Tomas\",\"lastName\":\"Berg\",\"sport\":\"Triathlon\",\"timingActive\":true,\"splits\":["
                + "{\"name\":\"Swim start\",\"utcTime\":\"2026-04-19T07:00:00Z\"," + swim + "},"
                + "{\"name\":\"Swim exit\"," + swim + "},"
                + "{\"name\":\"Bike 40K\",\"stage\":{\"name\":\"Bike\",\"typeId\":\"bike\",\"sequence\":2}}]}"));
        // The temporary file is deleted when the JVM exits.
        File file = File.createTempFile("triathlete", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The rule's server is stopped so the new one can take DEV_PORT.
        mServer.after();
        // Serves the modified file on the port the app already calls.
        EventServer server = new EventServer(file, EventServerRule.DEV_PORT);
        try {
            Intent intent = new Intent(EventApp.getApplication(), ParticipantDetailsActivity.class)
                    .putExtra("ParticipantId", "520");
            ParticipantDetailsActivity activity = Robolectric.buildActivity(ParticipantDetailsActivity.class, intent)
                    .setup().get();
            View estimate = activity.findViewById(R.id.participant_details_estimated_time);
            EventServerRule.waitFor(() -> estimate.getVisibility() == View.VISIBLE);
            // "T1" appears in no split, so the next section is worked out by the app, not read
            // from the data.
            assertEquals("Now: Swim\nNext is T1", text(activity.getWindow().getDecorView(),
                    R.id.participant_details_estimated_time));
        } finally {
            // Stopped first to free the port, then the rule's server is restarted on it.
            server.stop();
            mServer.before();
        }
    }
}
