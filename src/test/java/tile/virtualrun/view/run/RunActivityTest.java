/*
 * Robolectric tests follow a virtual race from the race list through the run screen to its
 * results, against the server that EventServerRule provides. TileWorld builds the scene for each
 * test: location granted, user u1 signed in, a "2K" event, and participant p1 registered in "2K -
 * Open". It also advances the clock, runs the tracking service, simulates running north and
 * reports whether the service still runs. The helpers keep the current run screen's controller in
 * mRun, and startFromTheCard and restartFrom replace it, so later steps and lifecycle calls act on
 * the newest screen. Results are checked in three places: runs stored through WorkoutFactory,
 * result bodies posted to the server, and the dialogs and card views found after each step.
 */
package tile.virtualrun.view.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import tile.virtualrun.R;
import tile.virtualrun.TileWorld;
import tile.virtualrun.view.home.RaceHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class RunActivityTest {
    @Rule
    public EventServerRule mServer = new EventServerRule();
    private TileWorld mWorld;
    /**
     * Holds the latest run screen's controller so tests can destroy it or pick up the screen a
     * restart opened.
     */
    private ActivityController<RunActivity> mRun;

    @Before
    public void setUp() {
        // The stored distance check after the goal expects at least 2000 metres, matching the
        // event built here.
        mWorld = new TileWorld().grantLocation().signIn("u1").virtualEvent("2K", 2000, -1, 1)
                .register("p1", "Ann", "2K", "2K - Open");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private RaceHomeActivity openHome() {
        RaceHomeActivity home = Robolectric.buildActivity(RaceHomeActivity.class).setup().get();
        // The service is run after setup so that the card lookups that follow see the loaded race.
        mWorld.runService();
        return home;
    }

    private View card(RaceHomeActivity home) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Robolectric does not lay out a RecyclerView without an explicit measure and layout, and
        // without one findViewHolderForAdapterPosition(0) returns null; 4000 pixels of height
        // leaves room for the first card.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Start on the card, then the run screen counts down and starts the run in the service. */
    private RunActivity startFromTheCard() {
        RaceHomeActivity home = openHome();
        card(home).findViewById(R.id.btn_start_no_results_or_submitted).performClick();
        mWorld.idle();
        // Starting from the card must finish the race list, and its started intent is the one the
        // run screen is built from.
        assertTrue(home.isFinishing());
        Intent intent = shadowOf(home).getNextStartedActivity();
        mRun = Robolectric.buildActivity(RunActivity.class, intent).setup();
        RunActivity run = mRun.get();
        // The count-down starts at "3", and the five seconds passed next are enough for it to end
        // and hide its container.
        assertEquals("3", text(run.getWindow().getDecorView(), R.id.tv_count_down));
        mWorld.pass(Duration.ofSeconds(5));
        assertEquals(View.GONE, run.findViewById(R.id.container_count_down).getVisibility());
        mWorld.runService();
        // Text-to-speech is only reported ready here, so the run screen can show "Voice ready" and
        // later speak.
        mWorld.ttsReady();
        return run;
    }

    /** The card's Restart opens the run screen again, past its count-down. */
    private void restartFrom(View card) {
        card.findViewById(R.id.btn_restart).performClick();
        mWorld.idle();
        // Restart starts the run screen from the application context, so the intent is taken from
        // the application shadow rather than from an activity.
        mRun = Robolectric.buildActivity(RunActivity.class, shadowOf(mWorld.app).getNextStartedActivity()).setup();
        mWorld.pass(Duration.ofSeconds(5));
        mWorld.runService();
    }

    private void runToTheGoal() {
        // Each step runs 50 north while the service still runs, and the cap of 60 steps stops the
        // loop even if the goal never ends the service.
        for (int i = 0; i < 60 && mWorld.serviceRunning(); i++) {
            mWorld.runNorth(50);
        }
    }

    private DialogFragment dialog(RunActivity run, String tag) {
        // Returns null when no fragment with the tag is shown, which the tests use to check that a
        // dialog appeared.
        return (DialogFragment) run.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private List<WorkoutRun> storedRuns() {
        // Runs are stored under the event id as a string and the user signed in during setUp.
        return WorkoutFactory.loadWorkoutRuns(String.valueOf(mWorld.eventId), "u1");
    }

    /** Clicks a submit button; the event server's answer replaces the progress dialog. */
    private static Dialog submit(View button) throws InterruptedException {
        button.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The first dialog after the click is the progress dialog, and the test polls until a
        // different dialog, the server's answer, has replaced it.
        EventServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        return ShadowDialog.getLatestDialog();
    }

    /** The results the app posted to the event server for this event. */
    private List<JsonObject> postedResults() {
        List<JsonObject> results = new ArrayList<>();
        // Result bodies are flattened over every POST to this event's results path, so repeated
        // submits all count, as the failed-submit test expects with two.
        for (String body : mServer.getServer().getRequests("POST", "event/" + mWorld.eventId + "/results")) {
            for (JsonElement result : JsonParser.parseString(body).getAsJsonArray()) {
                results.add(result.getAsJsonObject());
            }
        }
        return results;
    }

    @Test
    public void aRaceRunsFromTheCardToTheCompleteDialogAtTheGoal() {
        RunActivity run = startFromTheCard();
        View screen = run.getWindow().getDecorView();
        assertEquals("2K - Open", text(screen, R.id.tv_race_category));
        assertEquals("Voice ready", text(screen, R.id.tv_tts_init));
        // A run is stored as soon as it starts, before any distance is covered.
        assertEquals(1, storedRuns().size());

        mWorld.pass(Duration.ofSeconds(2));
        // Two seconds passed after the count-down show as "00:02".
        assertEquals("00:02", text(screen, R.id.tv_run_duration));
        for (int i = 0; i < 20; i++) {
            mWorld.runNorth(50);
        }
        double miles = Double.parseDouble(text(screen, R.id.tv_distance));
        // Twenty 50-unit steps must read between 0.4 and 0.65 miles, since 1000 metres is about
        // 0.62 miles.
        assertTrue("ran " + miles, miles > 0.4 && miles < 0.65);
        assertTrue(text(screen, R.id.tv_distance_left).endsWith("mi to go"));

        runToTheGoal();
        assertFalse(mWorld.serviceRunning());
        Vibrator vibrator = (Vibrator) run.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        // Exactly two announcements are expected over the whole run: a distance callout starting
        // at 1.0, then the completion line.
        assertEquals(2, spoken.size());
        assertTrue(spoken.get(0), spoken.get(0).startsWith("You have run 1.0"));
        assertTrue(spoken.get(1), spoken.get(1).startsWith("Race complete."));

        DialogFragment complete = dialog(run, "run.complete");
        assertNotNull(complete);
        assertEquals("Results for: 2K - Open", text(complete.getView(), R.id.tv_race_category_title));
        WorkoutRun stored = storedRuns().get(0);
        assertEquals(4, stored.getRunStatus());
        assertTrue(stored.getDistanceMeters() >= 2000);
    }

    private AlertDialog waitForDialog() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, idling the world each time, because
        // the hold-to-end dialog appears only after a delay.
        for (int i = 0; i < 200; i++) {
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(50);
            mWorld.idle();
        }
        throw new AssertionError("no dialog");
    }

    private static String message(AlertDialog dialog) {
        // AlertDialog shows its message text in the platform's android.R.id.message view.
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    /** The screen the run screen went back to, opened. */
    private View backOnTheList(RunActivity run) {
        // The run screen must have finished and started the race list, and that started list is
        // built here so its first card can be inspected.
        assertTrue(run.isFinishing());
        Intent intent = shadowOf(run).getNextStartedActivity();
        assertEquals(RaceHomeActivity.class.getName(), intent.getComponent().getClassName());
        RaceHomeActivity home = Robolectric.buildActivity(RaceHomeActivity.class, intent).setup().get();
        mWorld.runService();
        return card(home);
    }

    @Test
    public void holdingEndThenAbortDeletesTheRunAndGoesBackToTheList() throws Exception {
        RunActivity run = startFromTheCard();
        mWorld.runNorth(50);
        String routeFile = storedRuns().get(0).getRouteFileName();

        View end = run.findViewById(R.id.btn_end_run);
        // The button is given bounds so the touch at (100, 100) lands inside it; only ACTION_DOWN
        // is sent, which keeps it held.
        end.layout(0, 0, 200, 200);
        end.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        AlertDialog confirm = waitForDialog();
        assertEquals(run.getString(R.string.vr_run_quit_dialog_msg), message(confirm));
        // The negative button aborts, which stops the service and deletes both the stored run and
        // its route file.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        mWorld.runService();

        assertFalse(mWorld.serviceRunning());
        assertTrue(storedRuns().isEmpty());
        assertFalse(mWorld.app.getFileStreamPath(routeFile).exists());
        // With the run deleted, the card shows no results section.
        assertEquals(View.GONE, backOnTheList(run).findViewById(R.id.container_results).getVisibility());
    }

    @Test
    public void laterKeepsOnlyTheNewRunAndDeleteRemovesIt() {
        RunActivity run = startFromTheCard();
        runToTheGoal();
        // Later keeps the finished run stored but unsubmitted, which the card then shows.
        dialog(run, "run.complete").getView().findViewById(R.id.btn_submit_results_later).performClick();
        mWorld.idle();
        View card = backOnTheList(run);
        assertEquals(View.VISIBLE, card.findViewById(R.id.container_has_results_un_submitted).getVisibility());
        int firstRun = storedRuns().get(0).getId();

        // the same race again, from the card's Restart
        restartFrom(card);
        runToTheGoal();
        run = mRun.get();
        dialog(run, "run.complete").getView().findViewById(R.id.btn_submit_results_later).performClick();
        mWorld.idle();
        // After the second Later, exactly one run remains and its id is higher than the first, so
        // the new run replaced the earlier one.
        assertEquals(1, storedRuns().size());
        assertTrue(storedRuns().get(0).getId() > firstRun);
        backOnTheList(run);

        // A third run started from the card is deleted below, which must leave the second run as
        // the only stored one.
        run = startFromTheCard();
        runToTheGoal();
        dialog(run, "run.complete").getView().findViewById(R.id.btn_delete_results).performClick();
        mWorld.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(run.getString(R.string.vr_run_results_delete), message(confirm));
        // The positive button confirms the delete, and the card still shows unsubmitted results
        // because the second run remains.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mWorld.idle();
        assertEquals(1, storedRuns().size());
        assertEquals(View.VISIBLE, backOnTheList(run).findViewById(R.id.container_has_results_un_submitted).getVisibility());
    }

    @Test
    public void submitFromTheCompleteDialogAfterARestartSendsTheNewRun() throws Exception {
        // The device is logged in first so the server accepts the submit; the failed-submit test
        // leaves this out.
        DeviceManager.loginDevice(mWorld.app).toBlocking().first();
        RunActivity run = startFromTheCard();
        runToTheGoal();
        dialog(run, "run.complete").getView().findViewById(R.id.btn_submit_results_later).performClick();
        mWorld.idle();
        // Restart stores the race with its earlier run as the running race
        restartFrom(backOnTheList(run));
        // Passing 75 seconds makes the run's duration exceed 75000 ms before the goal is reached.
        mWorld.pass(Duration.ofSeconds(75));
        runToTheGoal();
        run = mRun.get();

        submit(dialog(run, "run.complete").getView().findViewById(R.id.btn_submit_results));

        List<WorkoutRun> runs = storedRuns();
        assertEquals(1, runs.size());
        List<JsonObject> sent = postedResults();
        assertEquals(1, sent.size());
        assertEquals("p1", sent.get(0).get("participantId").getAsString());
        long millis = runs.get(0).getDuration();
        assertTrue(millis > 75000);
        // durationSeconds is the stored millis divided by 1000 with truncation, so 90500 ms is
        // sent as 90.
        assertEquals(millis / 1000, sent.get(0).get("durationSeconds").getAsLong());
        // Speed is in km per hour: for example, 2000 metres over 90000 ms gives 2 / 0.025 = 80.
        assertEquals(runs.get(0).getDistanceMeters() / 1000 / (millis / 3600000.0), sent.get(0).get("speed").getAsDouble(), 1e-9);
        DialogFragment submitted = dialog(run, "submit.results");
        assertEquals("Results for: 2K - Open", text(submitted.getView(), R.id.tv_race_category_title));
        submitted.getView().findViewById(R.id.btn_ok).performClick();
        mWorld.idle();
        View card = backOnTheList(run);
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_results_submitted).getVisibility());
        // After a submit the card's start button reads "Restart".
        assertEquals("Restart", text(card, R.id.btn_start_no_results_or_submitted));
    }

    @Test
    public void aFailedSubmitShowsItsErrorOnTheRunScreenAndOnTheList() throws Exception {
        // the event server does not know this device yet
        RunActivity run = startFromTheCard();
        runToTheGoal();
        AlertDialog error = (AlertDialog) submit(dialog(run, "run.complete").getView().findViewById(R.id.btn_submit_results));
        // The server rejects the unknown device, and its reason is shown after the fixed prefix.
        assertEquals("Results not submitted: invalid device", message(error));
        // The negative button dismisses the error and sends the run screen back to the list.
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        mWorld.idle();

        View card = backOnTheList(run);
        assertEquals("Results not submitted: invalid device", message((AlertDialog) submit(card.findViewById(R.id.btn_submit))));
        // Two posted bodies mean both the dialog and the card sent the run, and both were
        // rejected.
        assertEquals(2, postedResults().size());
    }

    @Test
    public void theCardsSubmitSendsTheStoredRunAndMarksItSubmitted() throws Exception {
        DeviceManager.loginDevice(mWorld.app).toBlocking().first();
        RunActivity run = startFromTheCard();
        runToTheGoal();
        dialog(run, "run.complete").getView().findViewById(R.id.btn_submit_results_later).performClick();
        mWorld.idle();
        View card = backOnTheList(run);
        // The card's context is the race list that backOnTheList built, which hosts the submit
        // dialog checked below.
        RaceHomeActivity home = (RaceHomeActivity) card.getContext();

        submit(card.findViewById(R.id.btn_submit));

        assertEquals(1, postedResults().size());
        assertEquals(storedRuns().get(0).getDuration() / 1000, postedResults().get(0).get("durationSeconds").getAsLong());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("FragmentManager.SubmitDialog"));
        // The card is fetched again after the submit, and the fresh one must show the submitted
        // state with the unsubmitted section hidden.
        card = card(home);
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_results_submitted).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.container_has_results_un_submitted).getVisibility());
    }

    @Test
    public void restoringARunNoLongerStoredGoesBackToTheList() {
        RaceHomeActivity home = openHome();
        // No run with id 42 is stored, since nothing has been started yet.
        RunActivity.restore(home, 42);
        // Only create is run, because the screen is expected to finish and start the race list
        // during creation.
        RunActivity run = Robolectric.buildActivity(RunActivity.class, shadowOf(home).getNextStartedActivity()).create().get();

        assertTrue(run.isFinishing());
        assertEquals(RaceHomeActivity.class.getName(), shadowOf(run).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoringAStoppedRunShowsItsCompleteDialog() {
        RunActivity run = startFromTheCard();
        runToTheGoal();
        // The screen is destroyed after the goal so the restore has to rebuild the finished run
        // from storage alone.
        mRun.pause().stop().destroy();
        RunActivity.restore(run, storedRuns().get(0).getId());

        RunActivity restored = Robolectric.buildActivity(RunActivity.class, shadowOf(run).getNextStartedActivity()).setup().get();
        // Idling lets the complete dialog be shown before it is looked up.
        mWorld.idle();
        assertNotNull(dialog(restored, "run.complete"));
        assertFalse(restored.isFinishing());
    }

    @Test
    public void theNotificationReopensTheLiveRunAsItStands() {
        startFromTheCard();
        for (int i = 0; i < 10; i++) {
            mWorld.runNorth(50);
        }
        String ranBefore = text(mRun.get().getWindow().getDecorView(), R.id.tv_distance);
        // Destroying the screen leaves the service running, and the service's notification must
        // lead back to the run.
        mRun.pause().stop().destroy();

        // runService returns the service, whose last foreground notification carries the intent
        // that reopens the run.
        Notification notification = shadowOf(mWorld.runService()).getLastForegroundNotification();
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        RunActivity run = Robolectric.buildActivity(RunActivity.class, intent).setup().get();
        mWorld.runService();
        View screen = run.getWindow().getDecorView();
        assertEquals("2K - Open", text(screen, R.id.tv_race_category));
        assertEquals(View.GONE, run.findViewById(R.id.container_count_down).getVisibility());

        mWorld.runNorth(50);
        double miles = Double.parseDouble(text(screen, R.id.tv_distance));
        // Distance keeps growing from the value shown before the screen was destroyed, so the
        // reopened screen shows the live run.
        assertTrue(ranBefore + " then " + miles, miles > Double.parseDouble(ranBefore));
        runToTheGoal();
        assertNotNull(dialog(run, "run.complete"));
        // Reopening through the notification adds no second stored run.
        assertEquals(1, storedRuns().size());
    }

    @Test
    public void theAppsHomeBringsBackTheLiveRun() {
        startFromTheCard();
        mWorld.runNorth(50);
        mRun.pause().stop().destroy();

        // While a run is live, the app's HomeActivity forwards straight to the run screen without
        // a count-down.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RunActivity.class.getName(), intent.getComponent().getClassName());
        RunActivity run = Robolectric.buildActivity(RunActivity.class, intent).setup().get();
        mWorld.runService();
        assertEquals("2K - Open", text(run.getWindow().getDecorView(), R.id.tv_race_category));
        assertEquals(View.GONE, run.findViewById(R.id.container_count_down).getVisibility());
    }

    @Test
    public void leavingTheRaceListLeavesTheLiveRunGoingAndItsResultsAreSubmitted() throws Exception {
        DeviceManager.loginDevice(mWorld.app).toBlocking().first();
        startFromTheCard();

        ActivityController<RaceHomeActivity> list = Robolectric.buildActivity(RaceHomeActivity.class).setup();
        mWorld.runService();
        // Pausing and stopping the race list must leave the service running.
        list.pause().stop();
        mWorld.runService();

        assertTrue(mWorld.serviceRunning());
        assertEquals(2, storedRuns().get(0).getRunStatus());

        // back on the run through its notification, its results dialog submits it for its race's participant
        Notification notification = shadowOf(mWorld.runService()).getLastForegroundNotification();
        RunActivity run = Robolectric.buildActivity(RunActivity.class, shadowOf(notification.contentIntent).getSavedIntent())
                .setup().get();
        mWorld.runService();
        runToTheGoal();
        submit(dialog(run, "run.complete").getView().findViewById(R.id.btn_submit_results));
        // The submitted result names participant p1, the registration set up in setUp.
        assertEquals("p1", postedResults().get(0).get("participantId").getAsString());
    }
}
