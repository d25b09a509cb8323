/*
 * Tests the offline map screen with event 3's configuration, which is downloaded before each test.
 * open() starts the screen on a map URI and keeps its controller in mOpened. closeScreens() then
 * dismisses the last dialog, takes every opened screen through pause, stop and destroy, and idles
 * the main looper so that the work this posts is run. The first test sees the bundled placeholder
 * and the new-map prompt, confirms the prompt, waits for the downloaded file in the app's files
 * dir, and then finds that a second open asks nothing. The second test points the download at a
 * closed port and checks that the same dialog changes to a failure message and that no file is
 * saved.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.utils.ResourceUtils;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline map the landmark menu opens: a map not yet downloaded is offered, OK downloads it
 * from the event server stand-in, and the same map is not offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {

    /**
     * Served by the rule's event server on the dev port.
     */
    private static final String MAP = "http://127.0.0.1:" + EventServerRule.DEV_PORT + "/course/offline.png";

    @Rule
    public EventServerRule mServer = new EventServerRule();

    @Before
    public void downloadEventConfig() {
        ConfigurationManager.downloadConfigById(3).toBlocking().last();
    }

    /**
     * Every controller that open() builds is kept here so closeScreens() can destroy it. Without
     * this, its windows and dialogs would remain for the next test.
     */
    private final java.util.List<ActivityController<OfflineMapActivity>> mOpened = new java.util.ArrayList<>();

    private ActivityController<OfflineMapActivity> open(String uri) {
        Intent intent = new Intent(EventApp.getApplication(), OfflineMapActivity.class).putExtra("OfflineMapUri", uri);
        ActivityController<OfflineMapActivity> controller = Robolectric.buildActivity(OfflineMapActivity.class, intent).setup();
        mOpened.add(controller);
        return controller;
    }

    /** Closes the dialogs and screens, so no window of this test is left for the next one. */
    @After
    public void closeScreens() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        for (ActivityController<OfflineMapActivity> controller : mOpened) {
            // Each screen goes through pause, stop and destroy in that order, which is the order
            // the lifecycle requires.
            controller.pause().stop().destroy();
        }
        // Runs the main-looper tasks posted by the dismissal and the teardown before the next test
        // starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewMapIsOfferedDownloadedAndThenShownWithoutAsking() throws Exception {
        // The file the download is expected to write, in the app's files dir under the event
        // resource name for offline_map.jpg.
        File saved = new File(EventApp.getApplication().getFilesDir(), ResourceUtils.getEventResourceName("offline_map.jpg"));
        // before the download the bundled placeholder (512 x 384) is shown
        SubsamplingScaleImageView map = open(MAP).get().findViewById(R.id.offline_map);
        // The image decodes asynchronously, and getSWidth() stays 0 until a source has been
        // loaded.
        EventServerRule.waitFor(() -> map.getSWidth() > 0);
        assertEquals(512, map.getSWidth());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(EventApp.getApplication().getString(R.string.offline_map_new_message),
                shadowOf(prompt).getMessage().toString());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 70 bytes is the expected size of the map served at MAP.
        EventServerRule.waitFor(() -> saved.length() > 0);
        assertEquals(70, saved.length());

        // Clearing the recorded dialogs means that a null latest dialog below proves the second
        // open showed none.
        ShadowAlertDialog.reset();
        open(MAP);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedDownloadSaysSoAndOffersTheMapAgain() throws Exception {
        // nothing listens on port 1: the download fails
        open("http://127.0.0.1:1/course/offline.png");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String failed = EventApp.getApplication().getString(R.string.offline_map_update_failed_message);
        // The failure is shown by changing the message of the prompt that is already on screen, so
        // the wait checks that same dialog.
        EventServerRule.waitFor(() -> prompt.isShowing() && failed.equals(shadowOf(prompt).getMessage().toString()));
        assertTrue(prompt.isShowing());
        assertEquals(failed, shadowOf(prompt).getMessage().toString());
        // A failed download leaves no map file behind.
        assertFalse(new File(EventApp.getApplication().getFilesDir(), ResourceUtils.getEventResourceName("offline_map.jpg")).exists());
    }
}
