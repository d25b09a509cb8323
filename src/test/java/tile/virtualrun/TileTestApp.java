package tile.virtualrun;

import pelvirel.app.EventAndroidApp;
import pelvirel.iconify.IconifyFactory;

import java.util.ArrayList;
import java.util.List;

import tile.virtualrun.service.IEventRaceService;
import tile.virtualrun.service.ISubmitService;
import tile.virtualrun.service.RaceResults;
import tile.virtualrun.view.home.RaceHomeActivity;
import tile.virtualrun.view.run.RunActivity;

/**
 * Test host for the tile: starts it the way the app's EventApp does, with small test-side
 * services in place of the app's VRSubmitService and VREventRaceService.
 */
public class TileTestApp extends EventAndroidApp {
    public static final SubmitService SUBMIT = new SubmitService();
    public static final RaceService RACES = new RaceService();

    @Override
    public void onCreate() {
        super.onCreate();
        VirtualRunTile.init(this, RunActivity.class, RaceHomeActivity.class, SUBMIT, RACES);
        IconifyFactory.init();
        SUBMIT.sent.clear();
        SUBMIT.error = null;
        RACES.loads = 0;
        RACES.onLoad = null;
    }

    /** Records what is sent and answers success, or the error text when one is set. */
    public static class SubmitService implements ISubmitService {
        public final List<RaceResults> sent = new ArrayList<>();
        public String error;

        @Override
        public void submitResults(long eventID, List<RaceResults> results, Callback callback) {
            sent.addAll(results);
            if (error == null) {
                callback.onCallback(true);
            } else {
                callback.onCallbackError(error);
            }
        }
    }

    /** Counts loads; onLoad plays the server's part (registering the user's races). */
    public static class RaceService implements IEventRaceService {
        public int loads;
        public Runnable onLoad;

        @Override
        public void loadEventRaces(Callback callback) {
            loads++;
            if (onLoad != null) {
                onLoad.run();
            }
            callback.onCallback(onLoad != null);
        }
    }
}
