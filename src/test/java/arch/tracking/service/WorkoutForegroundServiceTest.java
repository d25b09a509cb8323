/*
 * Drives WorkoutForegroundService end to end through its static cmd* methods. Each call queues an
 * Intent, which deliver() hands to one Robolectric ServiceController, so later commands reach the
 * same service instance. runFor advances the main looper one second per step and injects a GPS fix
 * that is further north each time. Results are read from the messages the Subscriber collected,
 * from the TTS and vibrator shadows, and from WorkoutFactory's stored runs. The default locale is
 * switched to Germany for each test and restored afterwards.
 */
package arch.tracking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import arch.android.service.ServiceSubscriber;
import arch.android.service.ServiceSubscriberHandler;
import arch.tracking.TrackingCore;
import arch.tracking.core.data.DistanceWorkout;
import arch.tracking.core.data.RunStatus;
import arch.tracking.core.data.Workout;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import tile.virtualrun.program.RunSegmentProgram;

/**
 * The tracking service driven as the tile's presenters drive it: the static commands with a
 * Messenger reply, the GPS fed through the location shadow, TTS started by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutForegroundServiceTest {
    /**
     * Metres per degree of latitude, used to turn the runner's northward metres into degrees.
     */
    private static final double METERS_PER_DEGREE_LAT = 111195;

    /** Collects what the service sends, as HomePresenter and RaceRunPresenter receive it. */
    static class Subscriber implements ServiceSubscriber {
        final List<Message> mMessages = new ArrayList<>();

        @Override
        public void onServiceMessage(Message msg) {
            // Stores a copy, since a Message may be recycled once it has been handled.
            mMessages.add(Message.obtain(msg));
        }

        /**
         * Messages of one type, in the order they arrived.
         */
        List<Message> of(int what) {
            List<Message> list = new ArrayList<>();
            for (Message msg : mMessages) {
                if (msg.what == what) {
                    list.add(msg);
                }
            }
            return list;
        }

        Message last(int what) {
            List<Message> list = of(what);
            // Returns null when no message of that type has arrived, so dereferencing it in an
            // assertion would throw.
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    private final Subscriber mUi = new Subscriber();
    private Application mApp;
    private ShadowLocationManager mLocationManager;
    private ServiceController<WorkoutForegroundService> mController;
    /**
     * Raised before each command so that every startCommand call gets a new startId.
     */
    private int mStartId;
    /**
     * Metres north of latitude 47.0 reached so far. It accumulates across runFor calls within one
     * test.
     */
    private double mNorth;
    /** Fix times a second apart; the wall clock is not the looper's clock. */
    private long mFixTime = System.currentTimeMillis();
    private Locale mLocale;

    @Before
    public void setUp() {
        // Kilometre splits.
        mLocale = Locale.getDefault();
        // German formatting writes decimals with a comma, which is why the spoken text reads
        // "1,01".
        Locale.setDefault(Locale.GERMANY);
        mApp = RuntimeEnvironment.getApplication();
        // The device has been up a while, as a phone has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // The app gives its RunActivity; the notification opens whatever class it is given.
        TrackingCore.init(mApp, Activity.class);
        // With fine location granted, the service is able to register for GPS.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mLocationManager = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
        mLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    /** Runs the command the last cmd* call sent, on the running service or a new one. */
    private WorkoutForegroundService deliver() {
        // Takes the oldest started-service Intent not yet taken. Each cmd* call adds one.
        Intent intent = shadowOf(mApp).getNextStartedService();
        // The first command builds the service and runs onCreate. Later commands reuse that
        // instance, so the run, subscribers and GPS state carry over between commands.
        if (mController == null) {
            mController = Robolectric.buildService(WorkoutForegroundService.class, intent).create();
        } else {
            mController.withIntent(intent);
        }
        mController.startCommand(0, ++mStartId);
        idle();
        return mController.get();
    }

    /** Lets the service thread "FS-100" and then the UI thread run what is due. */
    private static void idle() {
        // Work is posted to the thread named "FS-100" first, then the main looper runs, so replies
        // posted back to the UI side are handled within the same call.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("FS-100".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One second later, a fix the given metres further north, running at that speed. */
    private void runFor(int seconds, double metersPerSecond) {
        // Ends early once the service has stopped itself, for example at the goal, so no fixes
        // follow the finish.
        for (int i = 0; i < seconds && !stopped(); i++) {
            // The clock advances before the fix, so timers on the main looper such as the
            // stopwatch run up to that second first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            mNorth += metersPerSecond;
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // For example, after 60 steps at 10 m/s, mNorth is 600 and the latitude is 47.0 plus
            // about 0.0054°.
            location.setLatitude(47.0 + mNorth / METERS_PER_DEGREE_LAT);
            location.setLongitude(8.0);
            location.setAccuracy(5);
            location.setSpeed((float) metersPerSecond);
            // Fix times come from their own counter, a second apart, because the looper's clock
            // does not follow the wall clock.
            location.setTime(mFixTime += 1000);
            mLocationManager.simulateLocation(location);
            idle();
        }
    }

    private boolean stopped() {
        // isStoppedBySelf becomes true once the service has called stopSelf.
        return mController != null && shadowOf(mController.get()).isStoppedBySelf();
    }

    private static TextToSpeech startTts() {
        // Robolectric's engine never starts by itself.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports a successful init through the listener the service registered, which marks TTS
        // as ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return tts;
    }

    /** The race HomePresenter.startRace builds and RunActivity starts after its countdown. */
    private WorkoutRun startRace(double meters) {
        Workout workout = new DistanceWorkout("7", "1.5K", meters);
        workout.setRunProgram(RunSegmentProgram.createInstance(meters));
        // The reply handler wraps mUi, so every message from the service lands in mUi.mMessages.
        WorkoutForegroundService.cmdStartWorkout(mApp, workout, "u1", "p1", new ServiceSubscriberHandler(mUi), Locale.ENGLISH);
        deliver();
        // The service stored the run when it started. Exactly one run is expected for this event,
        // user and participant.
        List<WorkoutRun> runs = WorkoutFactory.loadWorkoutRuns("7", "u1", "p1");
        assertEquals(1, runs.size());
        return runs.get(0);
    }

    @Test
    public void warmUpSendsGpsStatusAndTtsReadyUntilCancelled() {
        WorkoutForegroundService.cmdStartLocationService(mApp, new ServiceSubscriberHandler(mUi), Locale.ENGLISH);
        WorkoutForegroundService service = deliver();

        // GPS on, searching.
        assertEquals(1, mUi.last(WorkoutForegroundService.MessageType.GPS_SIGNAL).arg1);
        // The service runs in the foreground with notification id 100.
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
        startTts();
        assertEquals(Boolean.TRUE, mUi.last(WorkoutForegroundService.MessageType.AUDIO_PLAYER_INIT).obj);
        assertEquals(Boolean.TRUE, service.hasTtsPlayerInit());
        // One fix is enough to raise the reported level from 1 to 4.
        runFor(1, 3);
        assertEquals(4, mUi.last(WorkoutForegroundService.MessageType.GPS_SIGNAL).arg1);
        // Warming up starts no run.
        assertEquals(0, service.getRunningRunId());
        assertTrue(mUi.of(WorkoutForegroundService.MessageType.RUN_INFO).isEmpty());

        // The race list screen stops: GPS off and the service gone.
        WorkoutForegroundService.cmdStopLocationService(mApp);
        deliver();
        assertTrue(stopped());
        assertTrue(mLocationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void runIsSavedTimedAnnouncedEachKmAndFinishesAtTheGoal() {
        WorkoutForegroundService.cmdStartLocationService(mApp, new ServiceSubscriberHandler(mUi), Locale.ENGLISH);
        deliver();
        TextToSpeech tts = startTts();
        WorkoutRun run = startRace(1500);
        assertEquals(RunStatus.RUNNING, run.getRunStatus());
        // The service reports the stored run's id as the one it is running.
        assertEquals(run.getId().intValue(), WorkoutForegroundService.getInstance().getRunningRunId());

        runFor(60, 10);
        // The stopwatch ticks ten times a second.
        assertEquals("01:00", mUi.last(WorkoutForegroundService.MessageType.RUN_ELAPSE_TIME).obj);
        // 60 seconds at ten ticks a second gives about 600 updates. The check for at least 590
        // allows for a few missed ticks.
        assertTrue(mUi.of(WorkoutForegroundService.MessageType.RUN_ELAPSE_TIME).size() >= 590);
        double distance = mUi.last(WorkoutForegroundService.MessageType.RUN_INFO).getData()
                .getDouble(WorkoutForegroundService.MessageData.RUN_INFO_DISTANCE_METERS);
        // Kalman-smoothed fixes: close to the 590 m between the first and the last.
        assertTrue("distance " + distance, distance > 570 && distance < 620);
        assertEquals(0.1, mUi.last(WorkoutForegroundService.MessageType.RUN_INFO).getData()
                .getDouble(WorkoutForegroundService.MessageData.RUN_INFO_INSTANT_SPEED_METER_PER_SECOND), 0.01);
        // At about 590 m no kilometre has been reached, so nothing has been spoken yet.
        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());

        runFor(60, 10);
        // The first kilometre is spoken and vibrated.
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());
        // Distance is counted from the first fix, at about 10 m per second. The first announcement
        // comes near 101 s, giving 1.01 km, a pace of 1:41 and 1.5 − 1.01 = 0.49 km to go.
        assertEquals("You have run 1,01 kilometer. Pace of the last 1 kilometer: 1 minutes 41 seconds per kilometer. 0,49 kilometers to go.",
                shadowOf(tts).getLastSpokenText());
        // The kilometre announcement also vibrates for 500 ms.
        assertEquals(500, shadowOf((Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(stopped());

        // Another 60 seconds would pass 1.7 km, but runFor stops early at the first fix after the
        // service has stopped at the goal.
        runFor(60, 10);
        // At 1.5 km the run stops, is spoken as complete and the UI gets the finish with its id.
        assertTrue(stopped());
        assertEquals(run.getId().intValue(), mUi.last(WorkoutForegroundService.MessageType.RUN_COMPLETED).arg1);
        assertTrue(shadowOf(tts).getLastSpokenText(), shadowOf(tts).getLastSpokenText().startsWith("Race complete."));
        WorkoutRun done = WorkoutFactory.loadWorkoutRun(run.getId());
        assertEquals(RunStatus.STOPPED, done.getRunStatus());
        // The run stops at the first fix at or past 1500 m. With fixes 10 m apart, that lands in
        // [1500, 1520).
        assertTrue(done.getDistanceMeters() >= 1500 && done.getDistanceMeters() < 1520);
        // About 151 s are needed to cover 1500 m at 10 m/s, so the duration falls between 150 and
        // 160 seconds.
        assertTrue(done.getDuration() > 150000 && done.getDuration() < 160000);
        // The route file holds more than 150 × 40 bytes, in line with one record per fix for about
        // 150 fixes.
        assertTrue(mApp.getFileStreamPath(done.getRouteFileName()).length() > 150 * 40);
        assertTrue(mLocationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void abortDeletesTheRunAndItsRouteFile() {
        WorkoutForegroundService.cmdStartLocationService(mApp, new ServiceSubscriberHandler(mUi), Locale.ENGLISH);
        deliver();
        WorkoutRun run = startRace(1500);
        // Over a hundred fixes: the route file has been written.
        runFor(110, 4);
        assertTrue(mApp.getFileStreamPath(run.getRouteFileName()).exists());

        WorkoutForegroundService.cmdAbortWorkout(mApp);
        deliver();

        assertTrue(stopped());
        assertNull(WorkoutFactory.loadWorkoutRun(run.getId()));
        assertFalse(mApp.getFileStreamPath(run.getRouteFileName()).exists());
        // An abort sends no RUN_COMPLETED, so the UI sees no finish.
        assertTrue(mUi.of(WorkoutForegroundService.MessageType.RUN_COMPLETED).isEmpty());
        assertTrue(mLocationManager.getLocationUpdateListeners().isEmpty());
        // the aborted run's speech engine is shut down
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void aRunFinishedWhilePausedKeepsOnlyItsRunningTime() {
        WorkoutForegroundService.cmdStartLocationService(mApp, new ServiceSubscriberHandler(mUi), Locale.ENGLISH);
        deliver();
        WorkoutRun run = startRace(1500);
        // 30 seconds of running before the pause.
        runFor(30, 5);

        WorkoutForegroundService.cmdPauseWorkout(mApp);
        deliver();
        // A minute passes while paused, with no fixes injected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        WorkoutForegroundService.cmdFinishWorkout(mApp);
        deliver();

        long duration = WorkoutFactory.loadWorkoutRun(run.getId()).getDuration();
        // Only the 30 running seconds count: the 60 paused seconds are left out.
        assertTrue("duration " + duration, duration >= 30000 && duration < 31000);
    }

    @Test
    public void restoreResubscribesTheNewScreenToTheLiveRun() {
        WorkoutForegroundService.cmdStartLocationService(mApp, new ServiceSubscriberHandler(mUi), Locale.ENGLISH);
        deliver();
        WorkoutRun run = startRace(1500);
        runFor(30, 5);

        // The notification reopens RunActivity, whose presenter restores the running run.
        Subscriber reopened = new Subscriber();
        // Counted so the check after the restore can show that the old subscriber received nothing
        // more.
        int before = mUi.mMessages.size();
        WorkoutForegroundService.cmdRestoreRun(mApp, WorkoutForegroundService.getInstance().getRunningRunId(), new ServiceSubscriberHandler(reopened));
        deliver();
        runFor(10, 5);

        // After the restore, messages go only to the new subscriber.
        assertEquals(before, mUi.mMessages.size());
        // The same run goes on: its time and distance, not a new start.
        assertEquals("00:40", reopened.last(WorkoutForegroundService.MessageType.RUN_ELAPSE_TIME).obj);
        double distance = reopened.last(WorkoutForegroundService.MessageType.RUN_INFO).getData()
                .getDouble(WorkoutForegroundService.MessageData.RUN_INFO_DISTANCE_METERS);
        // 40 fixes at 5 m give 39 intervals, about 195 m, which falls inside 170 to 210.
        assertTrue("distance " + distance, distance > 170 && distance < 210);
        assertEquals(1, WorkoutFactory.loadWorkoutRuns("7", "u1", "p1").size());
        assertEquals(run.getId().intValue(), WorkoutForegroundService.getInstance().getRunningRunId());
    }

    @Test
    public void restoreInANewServiceGoesOnFromTheRunsStartAndDistance() {
        // A run started 90 s ago with 300 m, whose service is gone.
        WorkoutRun run = new WorkoutRun(new DistanceWorkout("7", "1.5K", 1500));
        run.setUserId("u1");
        run.setParticipantId("p1");
        // Elapsed time is counted from this date, so the restored stopwatch starts near 90 s.
        run.setDate(new Date(System.currentTimeMillis() - 90000));
        run.start(null);
        run.setDistanceMeters(300);
        WorkoutFactory.saveWorkoutRun(run);

        WorkoutForegroundService.cmdRestoreRun(mApp, run.getId(), new ServiceSubscriberHandler(mUi));
        deliver();
        runFor(10, 5);

        // 90 seconds before the restore plus 10 after make 01:40.
        assertEquals("01:40", mUi.last(WorkoutForegroundService.MessageType.RUN_ELAPSE_TIME).obj);
        double distance = mUi.last(WorkoutForegroundService.MessageType.RUN_INFO).getData()
                .getDouble(WorkoutForegroundService.MessageData.RUN_INFO_DISTANCE_METERS);
        // 300 m stored plus nine 5 m intervals is about 345 m.
        assertTrue("distance " + distance, distance > 330 && distance < 350);

        // The screen is turned: it restores again, and the run goes on as one.
        WorkoutForegroundService.cmdRestoreRun(mApp, run.getId(), new ServiceSubscriberHandler(mUi));
        deliver();
        runFor(10, 5);
        // Six more seconds pass with no fixes, after which storage holds exactly the distance last
        // sent to the UI.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        idle();
        distance = mUi.last(WorkoutForegroundService.MessageType.RUN_INFO).getData()
                .getDouble(WorkoutForegroundService.MessageData.RUN_INFO_DISTANCE_METERS);
        // About 345 m plus roughly another 45 m falls inside 380 to 400, so the second restore
        // neither reset the distance nor counted it twice.
        assertTrue("distance " + distance, distance > 380 && distance < 400);
        assertEquals(distance, WorkoutFactory.loadWorkoutRun(run.getId()).getDistanceMeters(), 1e-9);
    }
}
