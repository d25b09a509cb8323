package arch.tracking.core;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import arch.android.service.BackgroundService;
import arch.android.service.MessengerSender;
import arch.component.logger.MobileLog;
import arch.tracking.core.audio.AudioPlayerContext;
import arch.tracking.core.data.RunStatus;
import arch.tracking.core.data.Workout;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;
import arch.tracking.service.WorkoutForegroundService;
import arch.tracking.core.provider.GpsTrackingManager;
import arch.tracking.core.provider.TrackingManager;

import java.lang.ref.WeakReference;
import java.util.Locale;

import static arch.tracking.EventConstraints.EVENT_ERROR;
import static arch.tracking.EventConstraints.EVENT_RUN_MANAGER;

/**
 * Starts tracking when user starts a new run
 */
public class RunManager implements GpsTrackingListener, StopWatch.StopWatchListener, AudioPlayerContext.AudioContextListener {

    /**
     * Drives one run: GPS, stopwatch, route data, audio and messages to the UI through a weakly
     * held sender.
     */
    private static final String TAG = RunManager.class.getSimpleName();
    /**
     * Stopwatch tick period in milliseconds, so the UI time updates ten times a second.
     */
    private static final long STOPWATCH_TIMER_PERIOD = 100;


    private boolean mTrackingManagerStarted;
    private RouteDataManager mRouteDataManager;
    private WorkoutRun mWorkoutRun;
    private StopWatch mStopWatch;
    private final TrackingManager mGpsTrackingManager;
    private AudioPlayerContext mAudioPlayerContext;

    private Context mContext;
    private BackgroundService mService;

    private WeakReference<MessengerSender> mMessengerSenderRef;
    /**
     * Null until the audio player reports, so callers can tell not ready from failed.
     */
    private Boolean mAudioPlayerInit;

    public RunManager(Context context, BackgroundService service, MessengerSender messengerSender) {
        mContext = context;
        mGpsTrackingManager = new GpsTrackingManager(context, this);
        // Weak so the service does not hold the UI sender alive; messages are dropped once it is
        // gone.
        mMessengerSenderRef = new WeakReference<>(messengerSender);
        mAudioPlayerInit = null;

        mService = service;
        Handler handler = new Handler();
        mStopWatch = new StopWatch(handler, STOPWATCH_TIMER_PERIOD);
    }

    /**
     * Reattaches an existing run; the stopwatch starts from the run date instead of now, moved
     * from the wall clock to SystemClock.elapsedRealtime, the clock the stopwatch measures with.
     */
    public void restore(WorkoutRun workoutRun) {
        // Skips only when everything is already running, to avoid a second GPS session and route
        // writer.
        if (mTrackingManagerStarted && mWorkoutRun != null && mRouteDataManager != null) {
            return;
        }

        mTrackingManagerStarted = true;
        mGpsTrackingManager.startTracking();

        mWorkoutRun = workoutRun;
        mRouteDataManager = new RouteDataManager(mWorkoutRun);
        MobileLog.logEvent(RunManager.class, EVENT_RUN_MANAGER, "Restore a workoutRun.");
        mStopWatch.start(this, SystemClock.elapsedRealtime() - (System.currentTimeMillis() - mWorkoutRun.getDate().getTime())); // update mWorkoutRun duration here
    }


    /**
     * Started when user enters this capture, to start GPS Tracking manager, so that its location can be tracked.
     */
    public void preStart(Locale ttsContextLocale) {
        // A speech rate of -1 is passed through to AudioPlayerContext unchanged.
        preStart(ttsContextLocale, -1);
    }

    public void preStart(Locale ttsContextLocale, float ttsSpeechRate) {
        MobileLog.logEvent(RunManager.class, EVENT_RUN_MANAGER, "Pre start");

        // Guarded so a second call does not create another audio context or restart GPS.
        if (!mTrackingManagerStarted) {
            mAudioPlayerContext = new AudioPlayerContext(mContext, ttsContextLocale, ttsSpeechRate, RunManager.this);
            mTrackingManagerStarted = true;
            mGpsTrackingManager.startTracking();
        } else {
            MobileLog.e(RunManager.class, "Ignore to pre start since tracking manager has started.");
        }
    }

    /**
     * Start a new exercise run, GPS Signal has started already.
     */
    public void start(Workout workout, String userId, String participantId, Locale ttsContextLocale) {
        start(workout, userId, participantId, ttsContextLocale, -1);

    }

    /**
     * Start a new exercise run, GPS Signal has started already.
     */
    public void start(Workout workout, String userId, String participantId, Locale ttsContextLocale, float ttsSpeechRate) {
        // Lets start work without a prior preStart so GPS and audio are always set up first.
        if (!mTrackingManagerStarted) {
            preStart(ttsContextLocale, ttsSpeechRate);
        }

        startRun(workout, userId, participantId);
    }

    /**
     * Start run, GPS Signal has started already.
     */
    private void startRun(Workout workout, String userId, String participantId) {
        MobileLog.logEvent(RunManager.class, EVENT_RUN_MANAGER, "Start run.");

        mWorkoutRun = new WorkoutRun(workout);

        mWorkoutRun.setUserId(userId);
        mWorkoutRun.setParticipantId(participantId);

        // Started before the first save so the stored record already holds the started state.
        mWorkoutRun.start(mAudioPlayerContext);
        WorkoutFactory.saveWorkoutRun(mWorkoutRun); // Store this workoutRun to local database.

        mRouteDataManager = new RouteDataManager(mWorkoutRun);
        mStopWatch.start(this);
    }

    /**
     * Pause run, GPS Signal at the same time is still running.
     */
    public void pause() {
        MobileLog.logEvent(RunManager.class, EVENT_RUN_MANAGER, "pause.");

        if (mWorkoutRun != null) {
            mStopWatch.pause();
            mWorkoutRun.pause();

            // Needs mRouteDataManager, which is set whenever mWorkoutRun is set by start or
            // restore.
            mRouteDataManager.appendLocationMark(3); // Pause running, mark the last location as paused.
        } else {
            MobileLog.e(RunManager.class, "pause() without instance of WorkoutRun.");
        }
    }

    /**
     * Resume run, GPS Signal at the same time is still running.
     */
    public void resume() {
        MobileLog.logEvent(RunManager.class, EVENT_RUN_MANAGER, "resume.");

        if (mWorkoutRun != null) {
            mStopWatch.resume();
            mWorkoutRun.resume();
            mRouteDataManager.appendLocationMark(2); // Resume running, mark the last location as running.
        } else {
            MobileLog.e(RunManager.class, "resume() without instance of WorkoutRun.");
        }
    }

    /**
     * Stop run and close GPS Signal
     */
    public void stop() {
        MobileLog.logEvent(RunManager.class, EVENT_RUN_MANAGER, "stop.");

        if (mWorkoutRun != null) {
            // Pausing before stopping ends any open running segment in the workout first.
            mWorkoutRun.pause();
            mWorkoutRun.stop();

            // Write out current workoutRun duration (unit: ms)
            long duration = mStopWatch.stop();
            mWorkoutRun.setDuration(duration);

            // The route file is closed before the final save so the stored run refers to a
            // finished file.
            mRouteDataManager.saveAndCloseRouteFile(); // Stop running, terminate the last KML file.
            mRouteDataManager.destroy();
            WorkoutFactory.saveWorkoutRun(mWorkoutRun);
        } else {
            MobileLog.d(RunManager.class, "stop() without instance of WorkoutRun.");
        }

        // stopTracking runs only if preStart started it, but destroy always runs.
        if (mTrackingManagerStarted) {
            mTrackingManagerStarted = false;
            mGpsTrackingManager.stopTracking();

        }

        mGpsTrackingManager.destroy();

        mAudioPlayerContext = null;
    }

    /**
     * Stop BackgroundService
     */
    public void stopService() {
        if (mService != null) {
            mService.commandStop();
        }
    }

    /**
     * Abort, Stop run and close GPS Signal
     */
    public void abort() {
        MobileLog.logEvent(RunManager.class, EVENT_RUN_MANAGER, "abort.");

        // abort tolerates a missing run, but mService must be non-null or the final calls throw.
        mStopWatch.stop();

        if (mAudioPlayerContext != null) {
            mAudioPlayerContext.stop();
            mAudioPlayerContext.destroy();
        }

        mGpsTrackingManager.stopTracking();
        mGpsTrackingManager.destroy();

        if (mRouteDataManager != null) {
            mRouteDataManager.destroy();
        } else {
            MobileLog.logEvent(RunManager.class, EVENT_ERROR, "Null instance of RouteDataManager.");
        }

        if (mWorkoutRun != null) {
            mWorkoutRun.stop();
            // An aborted run is deleted rather than saved, unlike stop.
            WorkoutFactory.deleteWorkoutRun(mService.getApplicationContext(), mWorkoutRun);
        } else {
            MobileLog.logEvent(RunManager.class, EVENT_ERROR, "Null instance of WorkoutRun.");
        }

        mAudioPlayerContext = null;

        // When user clicks on abort button, it's Service should be stopped at the same time.
        mService.commandStop();
    }

    void send(Message message) {
        MessengerSender messengerSender = mMessengerSenderRef.get();
        if (messengerSender != null) {
            messengerSender.sendMessage(message);
        }
    }

    public int getCurrentRunId() {
        return mWorkoutRun == null ? 0 : mWorkoutRun.getId();
    }

    public Workout getCurrentWorkout() {
        return mWorkoutRun == null ? null : mWorkoutRun.getWorkout();
    }

    public Boolean hasTtsPlayerInit() {
        return mAudioPlayerInit;
    }

    /**
     * GPS Signal has gotten a new location
     *
     * @param location user's new location
     */
    @Override
    public void onGpsLocationUpdate(Location location) {
        // mWorkoutRun is dereferenced only when mRouteDataManager is set, which implies the run
        // exists.
        if (mRouteDataManager != null && (RunStatus.RUNNING == mWorkoutRun.getRunStatus() || RunStatus.PAUSED == mWorkoutRun.getRunStatus())) {

            // Calculate time, unit: ms
            long elapseTime = mStopWatch.calculateElapseTime();
            mRouteDataManager.onLocation(location, elapseTime, mWorkoutRun.getRunStatus(), mGpsTrackingManager.getAccuracyThreshold(), mGpsTrackingManager.getSpeedThreshold());   // Append new location, distance, time, speed, pace, etc.

            // Event handling during run
            mWorkoutRun.onRunUpdating(elapseTime, mAudioPlayerContext);

            // Send data to run fragment
            onGpsLocationUpdates(mWorkoutRun.getDistanceMeters(), mWorkoutRun.getInstantPace());
        }

        // Completion is checked on each fix; stop, completion message and service stop must happen
        // in this order so the UI gets the run id before shutdown.
        if (mWorkoutRun != null && mWorkoutRun.hasRunFinished()) {
            double distance = mWorkoutRun.getDistanceMeters();
            MobileLog.logEvent(RunManager.class, EVENT_RUN_MANAGER, "Run stopped since completed. " + distance + ">= goalDistance");

            stop();
            onRunCompleted();
            stopService();
        }
    }

    private void onGpsLocationUpdates(double distance, double speed) {
        MobileLog.logEvent(RunManager.class, EVENT_RUN_MANAGER, "onGpsLocationUpdates ran meters: " + distance + ", speed: " + speed);

        Message message = Message.obtain();
        message.what = WorkoutForegroundService.MessageType.RUN_INFO;

        Bundle bundle = new Bundle();
        bundle.putDouble(WorkoutForegroundService.MessageData.RUN_INFO_INSTANT_SPEED_METER_PER_SECOND, speed);
        bundle.putDouble(WorkoutForegroundService.MessageData.RUN_INFO_DISTANCE_METERS, distance);
        message.setData(bundle);

        send(message);
    }

    /**
     * onRunCompleted
     */
    private void onRunCompleted() {
        MobileLog.logEvent(RunManager.class, EVENT_RUN_MANAGER, "onRunCompleted");

        Message message = Message.obtain();
        message.what = WorkoutForegroundService.MessageType.RUN_COMPLETED;
        // Read after stop, so mWorkoutRun must still be set.
        message.arg1 = mWorkoutRun.getId();

        send(message);
    }

    /**
     * GPS Signal update
     *
     * @param signal GPS signal level
     */
    @Override
    public void onGpsSignalUpdates(int signal) {
        Message message = Message.obtain();
        message.what = WorkoutForegroundService.MessageType.GPS_SIGNAL;
        message.arg1 = signal;

        send(message);  // Send Signal to Parent fragment to update UI
    }

    /**
     * When user disables GPS signal
     */
    @Override
    public void onGpsTrackingDisabled() {
        MobileLog.logEvent(RunManager.class, EVENT_RUN_MANAGER, "onGpsTrackingDisabled");
        stop();
        if (mWorkoutRun != null) {
            onRunCompleted();
        }
        stopService();
    }

    /**
     * On every Stop Watch tick, update Duration to UI
     */
    @Override
    public void onStopWatchTimer(long elapseTime, boolean active) {
        // Ticks continue while paused but only active ticks reach the UI, so the shown time
        // freezes.
        if (active) {
            Message message = Message.obtain();
            message.what = WorkoutForegroundService.MessageType.RUN_ELAPSE_TIME;
            message.obj = StopWatchFormat.getHumanStopWatchTimer(elapseTime);

            send(message);
        }
    }

    @Override
    public void onAudioPlayerPrepared(boolean success) {
        mAudioPlayerInit = success;

        Message message = Message.obtain();
        message.what = WorkoutForegroundService.MessageType.AUDIO_PLAYER_INIT;
        message.obj = success;
        send(message);
    }

}
