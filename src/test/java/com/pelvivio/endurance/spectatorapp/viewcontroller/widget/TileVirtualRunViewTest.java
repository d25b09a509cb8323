package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Module;
import com.pelvivio.endurance.spectatorapp.model.event.AppSession;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.services.DeviceLoginService;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.HomeActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.modules.VirtualRunFragment;
import com.pelvivio.passport.data.MobileUser;
import com.pelvivio.passport.data.PassportSession;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Date;

import arch.tracking.core.data.DistanceWorkout;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;
import pelvirel.app.event.EventConfig;
import tile.virtualrun.view.TileRaceTimeWidget;
import tile.virtualrun.view.home.RaceHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the virtual-run tile of a virtual event's home asks for the sign-in, then opens the race
 * list; a finished run's Submit goes through VRSubmitService to POST event/{id}/results. The
 * server refuses a device it does not know yet (its error is the tile's error); after the device
 * login that the sign-in started, the same Submit lands and the card shows it submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class TileVirtualRunViewTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    /** Signs Cara (user 77, registered for event 4's 5K) in as the passport sign-in leaves her. */
    public static void signInCara(Application app) throws Exception {
        // The session expires 3600000 ms, one hour, from now, in the passport's own expiry format.
        PassportSession session = new PassportSession(new JSONObject().put("AUTH_EXPIRE",
                PassportSession.ACTIVE_EXPIRES_SDF.format(new Date(System.currentTimeMillis() + 3600000))));
        MobileUser user = new MobileUser();
        user.setUserId(77L);
        user.setEmail("cara@example.com");
        session.setMobileUser(user);
        AppSession.appSession().setPassportLogin(app, session);
        // The sign-in refreshes the configuration asynchronously; callers need the virtual run
        // enabled before using the tile.
        EventServerRule.waitFor(() -> EventConfig.getDefaultConfig().hasVirtualRunEnabled());
    }

    @Test
    public void tileOpensTheRacesAndSubmitReachesTheServer() throws Exception {
        Application app = EventApp.getApplication();
        // the app is pointed at the virtual event (4); on a device the elapsed time since boot is
        // long past the config's 2 s guard
        ConfigurationManager.saveCustomEventId(app, 4);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        ConfigurationManager.downloadConfigById(4).toBlocking().last();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup tiles = home.findViewById(R.id.tile_list_container);
        TileVirtualRunView tile = (TileVirtualRunView) tiles.getChildAt(0);
        assertEquals("Virtual Run", text(tile, R.id.tile_title));
        assertEquals(2, ((TileRaceTimeWidget) tile.findViewById(R.id.race_count_down)).getState());
        assertTrue(((Module) tile.mTile.getTarget()).getTarget() instanceof VirtualRunFragment);

        // without a user the tile asks for the sign-in
        AppSession.appSession().logout();
        // With the session cleared, the tile must go to the sign-in screen, not the races.
        tile.performClick();
        // The sign-in class is matched by name suffix only.
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith(".SignInActivity"));

        // signed in as the passport sign-in leaves it; the participant lookup brings the user's race
        signInCara(app);

        tile.performClick();
        Intent races = shadowOf(home).getNextStartedActivity();
        assertEquals(RaceHomeActivity.class.getName(), races.getComponent().getClassName());

        // the run the user finished, as the run screen stores it
        WorkoutRun run = new WorkoutRun(new DistanceWorkout("4", "5K - Open", 5000));
        // User 77 and participant 503 must match the signed-in user and her registration, or the
        // card will not show the run.
        run.setUserId("77");
        run.setParticipantId("503");
        run.start(null);
        run.stop();
        // 1800000 ms is a 30-minute 5K, 5000 m.
        run.setDuration(1800000);
        run.setDistanceMeters(5000);
        WorkoutFactory.saveWorkoutRun(run);

        RaceHomeActivity activity = Robolectric.buildActivity(RaceHomeActivity.class, races).setup().get();
        View card = card(activity);
        assertEquals("Cara Novak", text(card, R.id.tv_user_name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_results_un_submitted).getVisibility());

        // The first submit is refused because the server does not know this device yet.
        Dialog error = submit(card);
        assertEquals("Results not submitted: invalid device",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());

        // the device login the sign-in started reaches the server
        Intent login = shadowOf(app).getNextStartedService();
        // Other services may have been started before it, so skip ahead to the device login. If
        // none is queued, login becomes null and the loop throws.
        while (!DeviceLoginService.class.getName().equals(login.getComponent().getClassName())) {
            login = shadowOf(app).getNextStartedService();
        }
        boolean[] loggedIn = new boolean[1];
        // Subscribe before the service starts so its event cannot be missed.
        RxBus.receive(DeviceLoginService.DeviceLoginEvent.class).subscribe(e -> loggedIn[0] = e.isBindSuccess());
        Robolectric.buildService(DeviceLoginService.class, login).create().startCommand(0, 1);
        EventServerRule.waitFor(() -> loggedIn[0]);

        submit(card);
        // Fetch the card again, since the list rebinds after a submit and the old view may be
        // stale.
        card = card(activity);
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_results_submitted).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.container_has_results_un_submitted).getVisibility());

        // the drawer's module shows the same card inside the home, in the home's theme
        home.launchModule((Module) tile.mTile.getTarget());
        // Idling lets the module's fragment attach before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, card(home).findViewById(R.id.tv_results_submitted).getVisibility());
    }

    private static Dialog submit(View card) throws InterruptedException {
        card.findViewById(R.id.btn_submit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Returns whichever dialog replaced the progress one: the error alert on failure.
        EventServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        return ShadowDialog.getLatestDialog();
    }

    private static View card(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // An unmeasured, unlaid RecyclerView has no view holders, so it is laid out at 1000 × 4000
        // px before position 0 is read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Exactly one card is expected, for the single registered race.
        assertEquals(1, list.getAdapter().getItemCount());
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
