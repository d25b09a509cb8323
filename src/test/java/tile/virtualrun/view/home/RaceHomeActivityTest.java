/*
 * Robolectric tests of the race list screen, run against a TileWorld fixture that sets up events,
 * sign-in, registrations, location and the run service, with an EventServerRule that answers the
 * app's server calls. Each test shapes the world first and then opens the screen with open(),
 * which starts the activity and idles the world so queued start-up work lands before any
 * assertion. Stored workout runs and submitted flags are written before the screen opens, because
 * the list reads them when it loads. Cards are reached through list(), which lays the RecyclerView
 * out so that its view holders exist.
 */
package tile.virtualrun.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import arch.tracking.TrackingCore;
import arch.tracking.core.data.DistanceWorkout;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;

import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.VREventRaceService;
import com.pelvivio.endurance.spectatorapp.model.event.VRSubmitService;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.TileVirtualRunViewTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pelvirel.app.event.EventConfig;
import pelvirel.app.event.UserSession;

import tile.virtualrun.R;
import tile.virtualrun.TileWorld;
import tile.virtualrun.VirtualRunConfig;
import tile.virtualrun.VirtualRunTile;
import tile.virtualrun.pojo.Race;
import tile.virtualrun.service.IEventRaceService;
import tile.virtualrun.service.SubmittedRepository;
import tile.virtualrun.view.run.RunActivity;

@RunWith(RobolectricTestRunner.class)
public class RaceHomeActivityTest {
    /**
     * The rule must be public and annotated so JUnit wraps every test in it; the tests also poll
     * its static waitFor for results that arrive asynchronously.
     */
    @Rule
    public EventServerRule mServer = new EventServerRule();
    /**
     * Rebuilt before every test; one test replaces it partway through to open the same runners
     * under a second event window.
     */
    private TileWorld mWorld;

    @Before
    public void setUp() {
        mWorld = new TileWorld();
    }

    /**
     * setup() runs create, start and resume; the idle afterwards lets work queued during start-up,
     * such as the login prompt or the race load, finish before the caller inspects the screen.
     */
    private ActivityController<RaceHomeActivity> open() {
        ActivityController<RaceHomeActivity> controller =
                Robolectric.buildActivity(RaceHomeActivity.class).setup();
        mWorld.idle();
        return controller;
    }

    private static RecyclerView list(RaceHomeActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A RecyclerView binds no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition returns null; the 1000 by 4000 bounds give it
        // room to bind several cards at once.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static String text(View parent, int id) {
        // The cast means the id must name a TextView inside parent, or the call throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void tileStartsAndItsHomeShowsTheRaceList() {
        // Starting the tile must already have put the app's submit and race services and the run
        // activity in place, before any screen opens.
        assertTrue(VirtualRunTile.getSubmitService() instanceof VRSubmitService);
        assertTrue(VirtualRunTile.getEventRaceService() instanceof VREventRaceService);
        assertSame(RunActivity.class, TrackingCore.getRunActivityClass());

        RaceHomeActivity activity = open().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_home) instanceof HomeFragment);
        assertEquals("Virtual Run", text(activity.getWindow().getDecorView(), R.id.tv_title));
        assertNotNull(activity.findViewById(R.id.race_count_down));
    }

    @Test
    public void withoutUserOnlyTheLoginPromptShowsAndLeaves() {
        // An event whose window spans now, with the same arguments the race-on tests use, but
        // nobody is signed in.
        mWorld.virtualEvent("5K", 5000, -1, 1);

        RaceHomeActivity activity = open().get();

        // The latest dialog is the prompt shown during start-up; the cast fails if anything else
        // was shown last.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.vr_virtual_event_not_login),
                text(prompt.getWindow().getDecorView(), android.R.id.message));
        // Without a user no races load, so the list stays empty behind the prompt.
        assertEquals(0, list(activity).getAdapter().getItemCount());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's effect reach the activity before isFinishing is checked.
        mWorld.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void racesComeFromTheAppsRaceServiceWhenNoneAreStored() throws Exception {
        // Cara (registered for the 5K of event 4) is signed in; as after a restart, her races are
        // not known yet
        ConfigurationManager.saveCustomEventId(mWorld.app, 4);
        mWorld.virtualEvent("5K", 5000, -1, 1);
        TileVirtualRunViewTest.signInCara(mWorld.app);
        // A session for user 77 is set on the default config; with no races stored, the only
        // source for the list is the app's race service.
        EventConfig.getDefaultConfig().setUserSession(UserSession.createUser("77"));

        RaceHomeActivity activity = open().get();
        // Loading goes through the race service and a server call, so the test polls until exactly
        // one card is there instead of asserting straight away.
        EventServerRule.waitFor(() -> list(activity).getAdapter().getItemCount() == 1);

        View card = list(activity).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cara Novak", text(card, R.id.tv_user_name));
        assertEquals("5K", text(card, R.id.tv_race_category));
        assertEquals("Open", text(card, R.id.tv_race_name));
        // The registered marker shows once a race for the user is known.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_registered).getVisibility());
    }

    @Test
    public void racesArrivingWhileTheScreenIsAwayCloseItsLoadingDialog() {
        // signed in, her races not known yet; the race service answers when the test says
        mWorld.signIn("u1").virtualEvent("5K", 5000, -1, 1);
        // A one-element array lets the lambda keep the callback, so the test chooses when the race
        // service answers and with what.
        IEventRaceService.Callback[] answer = new IEventRaceService.Callback[1];
        // Re-initialising the tile keeps the current submit service but swaps in this capturing
        // race service; it must run before open() so the screen asks this one.
        VirtualRunTile.init(mWorld.app, RunActivity.class, RaceHomeActivity.class,
                VirtualRunTile.getSubmitService(), callback -> answer[0] = callback);
        ActivityController<RaceHomeActivity> controller = open();
        // With no answer yet, the latest dialog is the loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();

        // Pausing first checks that an answer arriving while the screen is not in front still
        // dismisses the dialog.
        controller.pause();
        answer[0].onCallback(false);
        assertFalse(loading.isShowing());

        // back, loading again, and gone before the answer
        controller.resume().pause().stop().destroy();
        // This second answer arrives after the screen was resumed, left and destroyed, so the test
        // passes only if a callback on a destroyed screen throws nothing.
        answer[0].onCallback(true);
    }

    /**
     * Saves a finished 5000-meter run for the current event and user u1 under the given
     * participant; start then stop gives it a finished state, and duration, distance and pace are
     * set by hand afterwards so the card shows fixed numbers, e.g. 1800000 ms shows as 30:00.
     */
    private WorkoutRun storeFinishedRun(String participantId, String category, long durationMs) {
        WorkoutRun run = new WorkoutRun(new DistanceWorkout(String.valueOf(mWorld.eventId), category, 5000));
        run.setUserId("u1");
        run.setParticipantId(participantId);
        run.start(null);
        run.stop();
        run.setDuration(durationMs);
        run.setDistanceMeters(5000);
        // Pace is stored as seconds per meter: 1800000 ms gives 1800 / 5000 = 0.36, which over
        // 1609.344 meters per mile is about 579 s, the 9:39 /mi the second card shows.
        run.setAvgPace(durationMs / 1000.0 / 5000);
        WorkoutFactory.saveWorkoutRun(run);
        return run;
    }

    /** Ann's run was submitted, Ben's was not, Cid has not run: the cards in list order. */
    private View[] openWithThreeRunners() throws InterruptedException {
        // Blocks until the device login emits its first value, so the device is known to the event
        // server before anything is marked submitted.
        DeviceManager.loginDevice(mWorld.app).toBlocking().first();
        mWorld.signIn("u1")
                .register("p1", "Ann", "5K", "5K - Open")
                .register("p2", "Ben", "5K", "5K - Masters")
                .register("p3", "Cid", "5K", "5K - Kids");
        // Only the first participant's run is marked submitted; the second keeps a stored but
        // unsubmitted run and the third has no run at all.
        WorkoutRun annsRun = storeFinishedRun("p1", "5K - Open", 1500000);
        storeFinishedRun("p2", "5K - Masters", 1800000);
        // The submitted flag is stored per race, so the race for participant p1 is looked up in
        // the loaded race list.
        for (Race race : VirtualRunConfig.getDefault().loadRaceList()) {
            if ("p1".equals(race.getParticipantId())) {
                new SubmittedRepository().setSubmitted(mWorld.app, annsRun, race, TileWorld.IGNORE);
                // Waits until the flag reads back as submitted for u1, so the list opened next
                // already sees it.
                EventServerRule.waitFor(() -> SubmittedRepository.loadSubmitted(mWorld.app, race, "u1"));
            }
        }

        RecyclerView list = list(open().get());
        assertEquals(3, list.getAdapter().getItemCount());
        View[] cards = new View[3];
        for (int i = 0; i < 3; i++) {
            cards[i] = list.findViewHolderForAdapterPosition(i).itemView;
        }
        // The order checks the list's sorting: no run first, then unsubmitted results, then
        // submitted.
        assertEquals("Cid", text(cards[0], R.id.tv_user_name));
        assertEquals("Ben", text(cards[1], R.id.tv_user_name));
        assertEquals("Ann", text(cards[2], R.id.tv_user_name));
        return cards;
    }

    private static int shown(View card, int id) {
        return card.findViewById(id).getVisibility();
    }

    @Test
    public void storedRunsAndSubmittedFlagsPickTheCardButtonsWhileTheRaceIsOn() throws Exception {
        // A window spanning now, so the cards offer starting.
        mWorld.virtualEvent("5K", 5000, -1, 1);
        View[] cards = openWithThreeRunners();

        // The card with no run shows an enabled Start and no results block.
        TextView start = cards[0].findViewById(R.id.btn_start_no_results_or_submitted);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(start.isEnabled());
        assertEquals("Start", start.getText().toString());
        assertEquals(View.GONE, shown(cards[0], R.id.container_results));

        // The unsubmitted card shows its stored time and pace in place of a start button.
        assertEquals(View.VISIBLE, shown(cards[1], R.id.container_has_results_un_submitted));
        assertEquals(View.GONE, shown(cards[1], R.id.container_no_results));
        assertEquals(View.GONE, shown(cards[1], R.id.btn_start_no_results_or_submitted));
        assertEquals(View.VISIBLE, shown(cards[1], R.id.tv_results_un_submitted));
        assertEquals("30:00", text(cards[1], R.id.tv_race_finish_time));
        assertEquals("9:39", text(cards[1], R.id.tv_race_avg_pace));
        assertEquals("/mi", text(cards[1], R.id.tv_race_avg_pace_unit));

        // The submitted card offers Restart and hides the unsubmitted container.
        assertEquals(View.VISIBLE, shown(cards[2], R.id.tv_results_submitted));
        assertEquals("Restart", text(cards[2], R.id.btn_start_no_results_or_submitted));
        assertEquals(View.GONE, shown(cards[2], R.id.container_has_results_un_submitted));
    }

    @Test
    public void afterTheRaceOnlyUnsubmittedResultsCanBeSubmittedAndBeforeItNothingStarts() throws Exception {
        // With both offsets below zero the test treats the race as over: the card with no run
        // shows no-results text and no button, only the unsubmitted card can submit, and the
        // submitted card offers nothing.
        mWorld.virtualEvent("5K", 5000, -3, -1);
        View[] cards = openWithThreeRunners();
        assertEquals(View.VISIBLE, shown(cards[0], R.id.container_no_results));
        assertEquals(View.GONE, shown(cards[0], R.id.btn_start_no_results_or_submitted));
        assertEquals(View.VISIBLE, shown(cards[1], R.id.btn_only_submit));
        assertEquals(View.GONE, shown(cards[2], R.id.btn_only_submit));
        assertEquals(View.GONE, shown(cards[2], R.id.btn_start_no_results_or_submitted));

        // A fresh world with both offsets above zero reopens the same three runners as the case
        // before the race: every start button is disabled and no card shows results.
        mWorld = new TileWorld();
        mWorld.virtualEvent("5K", 5000, 1, 2);
        for (View card : openWithThreeRunners()) {
            assertFalse(card.findViewById(R.id.btn_start_no_results_or_submitted).isEnabled());
            assertEquals(View.GONE, shown(card, R.id.container_results));
        }
    }

    @Test
    public void gpsWarmsUpWhileTheRaceIsOnAndStopsWithTheScreen() {
        // Location granted and one registered participant while the race is on, so opening the
        // screen starts a GPS warm-up.
        mWorld.grantLocation().signIn("u1").virtualEvent("5K", 5000, -1, 1).register("p1", "Ann", "5K", "5K - Open");
        ActivityController<RaceHomeActivity> controller = open();
        View widget = controller.get().findViewById(R.id.race_gps_signal);
        assertEquals(View.VISIBLE, widget.getVisibility());
        assertEquals("Searching GPS signal", text(widget, R.id.tv_gps_text));

        // The run service exists once the warm-up has started it, with exactly one location
        // listener registered.
        assertNotNull(mWorld.runService());
        assertEquals(1, mWorld.gps.getLocationUpdateListeners().size());
        // A single location fix turns the label from searching to strong.
        mWorld.runNorth(0);
        assertEquals("GPS signal strong", text(widget, R.id.tv_gps_text));

        // After pause and stop, draining the service's pending work must leave it stopped with
        // every location listener removed.
        controller.pause().stop();
        mWorld.runService();
        assertFalse(mWorld.serviceRunning());
        assertTrue(mWorld.gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deniedLocationShowsGpsOffAndStartsNoWarmUp() {
        mWorld.signIn("u1").virtualEvent("5K", 5000, -1, 1).register("p1", "Ann", "5K", "5K - Open");
        RaceHomeActivity activity = open().get();
        // Without grantLocation the screen asks for fine location on start-up, and the test
        // answers that request itself.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("GPS off", text(activity.findViewById(R.id.race_gps_signal), R.id.tv_gps_text));
        // A denied answer shows GPS off and the run service is never started.
        assertNull(mWorld.runService());
    }
}
