/*
 * Opens the participant details screen for participant 505 after event 1's configuration has been
 * downloaded, and checks where its donate and photo actions lead. openCarla blocks until the
 * finish time is visible, so the callers work on a screen that already shows the participant's
 * results. The donate test first rewrites the locally saved configuration so that its single
 * fundraising provider points at a local JustGiving server, and only then opens the screen. The
 * photo test follows the participant's results from the details screen through PhotoSourceActivity
 * into the editor's intent.
 */
package com.pelvivio.endurance.spectatorapp.view.participant;

import android.content.Intent;
import android.view.View;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.VersionConfigEntity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.PhotoSourceActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.StickerEditorActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.ParticipantResults;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.justgiving.JustGivingServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The details screen's actions: donate on the JustGiving page, a photo with the participant's results. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantDetailsActionsTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    @Before
    public void downloadEventConfig() {
        // Blocks until the download's last emission, so the event configuration is stored before
        // any screen opens.
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
    }

    private static ParticipantDetailsActivity openCarla() throws InterruptedException {
        // The ParticipantId set here comes back as the donation reference in the expected page
        // URL.
        Intent intent = new Intent(EventApp.getApplication(), ParticipantDetailsActivity.class)
                .putExtra("ParticipantId", "505").putExtra("ParticipantName", "Carla");
        ParticipantDetailsActivity activity = Robolectric.buildActivity(ParticipantDetailsActivity.class, intent)
                .setup().get();
        View finish = activity.findViewById(R.id.participant_details_finish_time);
        // Waiting on the finish time view holds the caller until the screen shows the
        // participant's results.
        EventServerRule.waitFor(() -> finish.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void donateOpensTheJustGivingPageOfTheParticipantsHandle() throws Exception {
        // The local provider server knows one handle with its page title and uses the app key
        // jg-app, the same key that is set on the provider below.
        JustGivingServer justGiving = new JustGivingServer("jg-app",
                Collections.singletonMap("carla-runs", "Carla runs for the river"));
        try {
            // The config downloaded in the @Before is loaded, given a single provider of type
            // JustGiving, and saved back. This has to happen before openCarla, because the screen
            // is built after this point.
            ConfigEntity config = ConfigurationManager.loadLocalConfig();
            ConfigEntity.FundraisingProvidersEntity provider = new ConfigEntity.FundraisingProvidersEntity();
            provider.setType("JustGiving");
            provider.setApiEndPoint(justGiving.getUrl());
            provider.setApiKey("jg-app");
            config.setFundraisingProviders(Collections.singletonList(provider));
            new ConfigurationManager(EventApp.getApplication()).saveConfig(new VersionConfigEntity(config));

            ParticipantDetailsActivity activity = openCarla();
            View donate = activity.findViewById(R.id.participant_details_donate);
            // Waits separately from openCarla's wait, since the donate button's visibility is not
            // tied to the finish time in this test.
            EventServerRule.waitFor(() -> donate.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, donate.getVisibility());

            donate.performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // The page opens as a plain ACTION_VIEW intent. Its URL holds the handle carla-runs,
            // an empty currency and the participant id 505 as the reference.
            assertEquals("https://www.justgiving.com/carla-runs/4w350m3/donate?currency=&reference=505",
                    page.getDataString());
        } finally {
            // Stops the provider server even when an assertion fails, so its port is free for the
            // tests that follow.
            justGiving.stop();
        }
    }

    @Test
    public void photoOpensThePhotoFlowWithTheParticipantsResults() throws Exception {
        ParticipantDetailsActivity activity = openCarla();

        activity.findViewById(R.id.participant_details_photo).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSourceActivity.class.getName(), photo.getComponent().getClassName());
        // Event id 1 is the event whose config the @Before downloaded.
        assertEquals("1", photo.getStringExtra(PhotoSourceActivity.EXTRA_EVENT_ID));
        ParticipantResults results = (ParticipantResults) photo.getSerializableExtra("participant.results");
        assertEquals("03:12:45", results.getFinishTime());

        // The photo source hands them on to the editor with the chosen photo.
        PhotoSourceActivity source = Robolectric.buildActivity(PhotoSourceActivity.class, photo).get();
        source.actionEditPhoto("/sdcard/DCIM/Camera/finish.jpg");
        Intent editor = shadowOf(source).getNextStartedActivity();
        // The editor must receive results equal to the ones the details screen sent to the photo
        // source.
        assertEquals(results, editor.getSerializableExtra(StickerEditorActivity.EXTRA_PARTICIPANT_RESULTS));
    }
}
