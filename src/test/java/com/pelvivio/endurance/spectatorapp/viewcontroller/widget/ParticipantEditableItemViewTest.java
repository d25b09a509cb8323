/*
 * Checks that following a participant when the event allows no favourites shows the limit message
 * and leaves the participant unfollowed. Setup copies the sample server data with favoriteLimit
 * set to 0 into a temporary file and serves it on the dev port. It then switches the app to the
 * dev server and downloads event 1's configuration. The test searches through another test class's
 * helper, taps the first result's action and waits for an alert dialog other than the one showing
 * before the tap.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.ParticipantTpsAddActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.MyFavoriteFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import eventserver.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ParticipantEditableItemViewTest {

    /**
     * Started by hand instead of through EventServerRule, because it serves modified data;
     * stopAfter each test in stopServer.
     */
    private EventServer mServer;

    /** The sample data with no room for favourites, so following answers error 1001. */
    @Before
    public void startServerWithoutRoomForFavourites() throws Exception {
        // Parses the whole sample file as UTF-8 JSON; favoriteLimit is the only field changed, so
        // everything else matches the shared data.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(EventServerRule.SAMPLE_DATA.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.addProperty("favoriteLimit", 0);
        // The temporary file is deleted when the JVM exits, not after each test.
        File file = File.createTempFile("no-favourites", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        mServer = new EventServer(file, EventServerRule.DEV_PORT);
        // Points the client at the dev server, so the configuration download below reaches the
        // server started on DEV_PORT.
        ServerConfigureManager.getInstance().saveServerType(ServerConfigureManager.ServerType.DEV);
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void followingOverTheLimitShowsTheLimitMessageAndFollowsNobody() throws Exception {
        ParticipantTpsAddActivity add = MyFavoriteFragmentTest.searchFromTheFinder("carla");
        RecyclerView results = add.findViewById(R.id.favorite_results);
        // Remembers the dialog showing before the tap, so the wait ends only on an AlertDialog
        // shown after it.
        Dialog progress = ShadowDialog.getLatestDialog();
        results.getChildAt(0).findViewById(R.id.people_action).performClick();
        EventServerRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != progress);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.participant_limit_description),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The refused follow must leave participant 505 out of the favourites.
        assertFalse(ParticipantManager.isMyFavorParticipant("505"));
    }
}
