package tile.virtualrun;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import arch.android.service.BackgroundService;
import arch.tracking.service.WorkoutForegroundService;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import pelvirel.app.event.DistanceRule;
import pelvirel.app.event.EventConfig;
import pelvirel.app.event.UserSession;

import tile.virtualrun.service.ISubmitService;

/**
 * The world around the tile in tests: the event config with its user and races, the device's GPS
 * and the workout service, which Robolectric records as started but does not run by itself.
 */
public class TileWorld {
    /**
     * Each world takes the next id, from 1001 on, so data stored for an earlier world's event is
     * not found.
     */
    private static long sEventId = 1000;

    /** A submit callback for set-up submits whose answer the test does not look at. */
    public static final ISubmitService.Callback IGNORE = new ISubmitService.Callback() {
        @Override
        public void onCallback(boolean success) {
        }

        @Override
        public void onCallbackError(String error) {
        }
    };

    public final Application app = RuntimeEnvironment.getApplication();
    public final ShadowLocationManager gps =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    public long eventId;
    private ServiceController<WorkoutForegroundService> mService;
    private double mNorthMeters;
    private long mFixTime;

    /** A fresh event (the previous one's races are dropped) running from yesterday to tomorrow. */
    public TileWorld() {
        EventConfig config = EventConfig.getDefaultConfig();
        // A world starts signed out; signIn sets the user.
        config.setUserSession(null);
        eventId = ++sEventId;
        config.setEventId(eventId);
        // Fixes from simulateLocation reach listeners only while the provider is enabled.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public TileWorld grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return this;
    }

    public TileWorld signIn(String userId) {
        EventConfig.getDefaultConfig().setUserSession(UserSession.createUser(userId));
        return this;
    }

    /** The virtual event: one distance rule, open from yesterday to tomorrow (or the given days). */
    public TileWorld virtualEvent(String distanceName, double meters, int startDays, int endDays) {
        // The keys must match DistanceRule's fields for Gson to fill them.
        DistanceRule rule = new Gson().fromJson(
                "{\"name\":\"" + distanceName + "\",\"distanceMeter\":" + meters + "}", DistanceRule.class);
        // the config ignores updates closer than 2 s to its first one
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // A day is 86,400,000 ms. The L keeps the products below in long, so -1 and 1 give
        // yesterday and tomorrow at this time.
        long day = 24 * 3600 * 1000L;
        EventConfig.getDefaultConfig().setVirtualEventConfig(Collections.singletonList(rule),
                new Date(System.currentTimeMillis() + startDays * day),
                new Date(System.currentTimeMillis() + endDays * day));
        return this;
    }

    public TileWorld register(String participantId, String name, String distanceName, String category) {
        EventConfig.getDefaultConfig().addParticipant(participantId, participantId + "@example.org", name,
                "Running", distanceName, category);
        return this;
    }

    /**
     * Runs every start command the screens sent to the workout service, then lets its thread and
     * the main thread work off what they were given.
     */
    public WorkoutForegroundService runService() {
        // Screens post their start commands on the main thread. Idling first gets them recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // getNextStartedService hands out each recorded start once, in order. Starts of other
        // services are skipped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !WorkoutForegroundService.class.getName().equals(component.getClassName())) {
                continue;
            }
            // One instance takes every command, as on a device. It is built anew only after a stop
            // destroyed it.
            if (mService == null) {
                mService = Robolectric.buildService(WorkoutForegroundService.class, intent).create();
            }
            mService.withIntent(intent).startCommand(0, 1);
            // Idling after each command works it off before the next one arrives.
            idle();
        }
        idle();
        return mService == null ? null : mService.get();
    }

    public boolean serviceRunning() {
        return mService != null;
    }

    /** Lets the service thread and the main thread run what is due; a stopped service is destroyed. */
    public void idle() {
        // Three rounds are run, since work on one looper can post to the other. A service that
        // stopped itself is destroyed and dropped, so serviceRunning turns false.
        for (int i = 0; i < 3; i++) {
            if (mService != null) {
                shadowOf(serviceLooper(mService.get())).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (mService != null && shadowOf(mService.get()).isStoppedBySelf()) {
                mService.destroy();
                mService = null;
            }
        }
    }

    /** Lets the given time pass on the main thread (stopwatch, countdown). */
    public void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        idle();
    }

    private static Looper serviceLooper(BackgroundService service) {
        try {
            // The command thread is reached through BackgroundService's private handler field. A
            // renamed field fails the test with an AssertionError.
            Field field = BackgroundService.class.getDeclaredField("mCommandHandler");
            field.setAccessible(true);
            return ((Handler) field.get(service)).getLooper();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The workout service's speech engine reports it is ready, as a device's engine would. */
    public void ttsReady() {
        // The newest engine is the workout service's; the test reports success in the device's
        // place.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
    }

    /** A GPS fix the given meters further north of the start, one second after the last one. */
    public void runNorth(double meters) {
        mNorthMeters += meters;
        // Fix times rise by at least 1 s and never lag the clock.
        mFixTime = Math.max(mFixTime + 1000, System.currentTimeMillis());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is about 111,195 m (6371 km × π / 180), so 100 m north adds about
        // 0.0009°. The longitude stays put.
        location.setLatitude(46.0 + mNorthMeters / 111195.0);
        location.setLongitude(7.0);
        location.setAccuracy(5);
        location.setSpeed(3);
        location.setTime(mFixTime);
        gps.simulateLocation(location);
        idle();
    }
}
