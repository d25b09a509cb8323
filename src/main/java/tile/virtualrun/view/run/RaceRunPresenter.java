/*
 * Connects the run screen to the workout foreground service. Commands such as start, restore,
 * pause, resume and abort go to the service along with a handler that routes its messages back to
 * onServiceMessage. Those messages are cached here (GPS status, elapsed time, distance, speed, TTS
 * state) and forwarded to the view whenever it is safe, and onViewSafe replays the cache so a
 * rebound view catches up. When the service reports completion, the newest stored run for the
 * event, user and participant becomes mWorkoutRunId and goes to setUnSubmitted. If that run is
 * stopped or completed, the view is told to finish. Submitting now or later both first prune the
 * other stored runs.
 */
package tile.virtualrun.view.run;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import pelvirel.app.event.EventConfig;

import arch.android.service.ServiceSubscriber;
import arch.android.service.ServiceSubscriberHandler;
import arch.component.logger.MobileLog;
import arch.mvp.Presenter;
import arch.tracking.TrackingCore;
import arch.tracking.core.data.GpsSignalStatus;
import arch.tracking.core.data.RunStatus;
import arch.tracking.core.data.Workout;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;
import arch.tracking.service.WorkoutForegroundService;

import java.util.List;

import tile.virtualrun.FlurryAnalytics;
import tile.virtualrun.R;
import tile.virtualrun.pojo.Race;
import tile.virtualrun.pojo.UnitConversion;
import tile.virtualrun.service.ISubmitService;
import tile.virtualrun.service.SubmittedRepository;
import tile.virtualrun.service.VirtualEventStorage;

public class RaceRunPresenter extends Presenter<RaceRunContract.View>
        implements RaceRunContract.Presenter, ServiceSubscriber {
    private static final Class<RaceRunPresenter> TAG = RaceRunPresenter.class;

    /**
     * Wraps this presenter as the subscriber; passing it to the start, restore and resume commands
     * is what lets service messages reach onServiceMessage.
     */
    private ServiceSubscriberHandler mServiceSubscriberHandler =
            new ServiceSubscriberHandler(this);
    /**
     * Stays 0 until finishWorkout finds a stored run; onViewSafe uses a positive value to re-check
     * for completion.
     */
    private int mWorkoutRunId;
    private String mElapseTime;
    private double mDistance;
    private double mPace;
    private int mGpsSignalStatus = GpsSignalStatus.Searching;
    /**
     * Null means no TTS state is known yet; the view then shows empty text.
     */
    private Boolean mTtsInit = null;
    private Workout mWorkout;
    private SubmittedRepository mSubmittedRepository;
    private String mUserId;
    private String mParticipantId;

    @Override
    protected void onCreated() {
    }

    @Override
    protected void onViewSafe() {
        // Without a running service instance, mTtsInit keeps whatever the last AUDIO_PLAYER_INIT
        // message set, or null.
        if (WorkoutForegroundService.getInstance() != null ) {
            mTtsInit = WorkoutForegroundService.getInstance().hasTtsPlayerInit();
        }
        // Replays cached values to the newly bound view; mElapseTime is still null if no
        // elapsed-time message has arrived.
        getView().onGpsSignalStatus(mGpsSignalStatus);
        getView().onUpdateDuration(mElapseTime);
        getView().onUpdateRunInfo(mDistance, mPace);
        getView().onAudioTtsInit(mTtsInit);

        // If the run completed while no view was attached, this re-check still lets the completion
        // dialog appear.
        if (mWorkoutRunId > 0) {
            configurationWorkoutRun();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels whatever the repository from submitResults or finishWorkout is doing, then drops
        // it.
        if (mSubmittedRepository != null) {
            mSubmittedRepository.cancel();
        }
        mSubmittedRepository = null;
    }

    @Override
    public void onServiceMessage(Message msg) {
        if (WorkoutForegroundService.MessageType.GPS_SIGNAL == msg.what) {
            updateGpsStatus(msg.arg1);
        }
        else if (WorkoutForegroundService.MessageType.RUN_ELAPSE_TIME == msg.what) {
            updateDuration((String) msg.obj);
        }
        else if (WorkoutForegroundService.MessageType.RUN_INFO == msg.what) {
            Bundle data = msg.getData();
            double distance = data.getDouble(WorkoutForegroundService.MessageData.RUN_INFO_DISTANCE_METERS, 0d);
            // This value is an instantaneous speed in meters per second, not a pace; it is passed
            // on as pace, and both values default to 0 if the key is missing.
            double pace = data.getDouble(WorkoutForegroundService.MessageData.RUN_INFO_INSTANT_SPEED_METER_PER_SECOND, 0d);

            updateRunInfo(distance, pace);
        }
        else if (WorkoutForegroundService.MessageType.RUN_COMPLETED == msg.what) {
            // finishWorkout ignores the run id in arg1 and looks up the newest stored run instead.
            finishWorkout(msg.arg1,mUserId);
        }
        else if (WorkoutForegroundService.MessageType.AUDIO_PLAYER_INIT == msg.what) {
            setAudioPlayerInitStatus((Boolean) msg.obj);
        }
    }

    @Override
    public void startWorkoutRun(Workout workout, String userId, String participantId) {
        Context context = getContext();
        // With no context, nothing is stored and the service is never started.
        if (context == null) {
            MobileLog.e(TAG, "Null context");
            return;
        }
        MobileLog.i(TAG, "startWorkoutRun");
        // Stored before starting so that finishWorkout and deleteOtherRuns later query with the
        // same user and participant.
        mWorkout = workout;
        mUserId = userId;
        mParticipantId = participantId;
        WorkoutForegroundService.cmdStartWorkout(
                context,
                workout,
                userId,
                participantId,
                mServiceSubscriberHandler,
                UnitConversion.getLanguageLocale());
    }

    @Override
    public void restoreWorkoutRun(int workoutRunId) {
        WorkoutRun run = WorkoutFactory.loadWorkoutRun(workoutRunId);
        // An unknown id leaves every field unchanged and sends no command.
        if(run==null)
            return;
        mWorkout = run.getWorkout();
        mUserId = run.getUserId();
        mParticipantId = run.getParticipantId();
        Context context = getContext();
        // If the view is detached, TrackingCore's context is used so the command still reaches the
        // service; the same fallback appears in the methods below.
        WorkoutForegroundService.cmdRestoreRun(context == null ? TrackingCore.getContext() : context, workoutRunId, mServiceSubscriberHandler);
    }

    @Override
    public void pauseWorkout() {
        Context context = getContext();
        WorkoutForegroundService.cmdPauseWorkout(context == null ? TrackingCore.getContext() : context);
    }

    @Override
    public void resumeWorkout() {
        Context context = getContext();
        WorkoutForegroundService.cmdResumeWorkout(
                context == null ? TrackingCore.getContext() : context,
                mServiceSubscriberHandler);
    }

    @Override
    public void abortWorkout() {

        Context context = getContext();

        // The abort command and the analytics event happen even without a view; only the
        // navigation needs one.
        WorkoutForegroundService.cmdAbortWorkout(context == null ? TrackingCore.getContext() : context);


        FlurryAnalytics.logCancelRun();

        if (!isViewSafe()) {
            MobileLog.e(TAG, "ViewNotSafe");
            return;
        }
        getView().abortWorkout();
    }


    @Override
    public void deleteResults(int runId) {
        Context context = getContext();
        WorkoutFactory.deleteWorkoutRun(context==null ? TrackingCore.getContext() : context, runId);
        if (isViewSafe()) {
            getView().backHome();
        }
    }

    @Override
    public void submitResults(int runId) {
        // Results are tied to the race stored as currently running; if there is none, the view
        // gets an error and no runs are pruned.
        Race race = VirtualEventStorage.loadRunningRace();
        if (race == null) {
            if (isViewSafe()) {
                getView().onSubmitResultsError(R.string.vr_run_results_submit_error_null_race);
            }
            return;
        }


        // Pruning happens before the run is loaded, so only the newest run for this event and
        // participant remains alongside it.
        deleteOtherRuns();

        WorkoutRun workoutRun = WorkoutFactory.loadWorkoutRun(runId);

        mSubmittedRepository = new SubmittedRepository();
        mSubmittedRepository.setSubmitted(getContext(), workoutRun, race,
                new ISubmitService.Callback() {
                    @Override
                    public void onCallback(boolean success) {
                        if (isViewSafe()) {
                            // A false result becomes the fixed "Server Error" text; true sends
                            // null, which the view treats as success.
                            getView().onRaceResultsSubmittedCallback(runId, success ? null : "Server Error");
                        }
                    }

                    @Override
                    public void onCallbackError(String errMsg) {
                        if (isViewSafe()) {
                            getView().onRaceResultsSubmittedCallback(runId, errMsg);
                        }
                    }
                });

    }

    @Override
    public void submitResultsLater(int runId) {
        // Same pruning as submitResults, but nothing is uploaded; the view just goes home.
        deleteOtherRuns();
        if (isViewSafe()) {
            getView().backHome();
        }
    }

    private void deleteOtherRuns() {
        Context context = getContext();
        // The user id comes from the default config's session, not from mUserId; mParticipantId is
        // null if neither start nor restore has run.
        WorkoutFactory.finishWorkoutOnlyRemainTheLatestRun(context == null ? TrackingCore.getContext() : context,
                String.valueOf(EventConfig.getDefaultConfig().getEventId()),
                EventConfig.getDefaultConfig().getUserSession().getUserId(),
                mParticipantId);
    }

    private void finishWorkout(int runId,String userId) {
        List<WorkoutRun> runs = WorkoutFactory.loadWorkoutRuns(
                String.valueOf(EventConfig.getDefaultConfig().getEventId()),
                userId,
                mParticipantId);
        WorkoutRun workoutRun = null;
        if (runs != null && !runs.isEmpty()) {
            // Takes the last element as the newest run: for runs with ids [5, 8], mWorkoutRunId
            // becomes 8.
            workoutRun = runs.get(runs.size() - 1);
            mWorkoutRunId = workoutRun.getId();
        }
        if (workoutRun != null) {
            mSubmittedRepository = new SubmittedRepository();
            mSubmittedRepository.setUnSubmitted(getContext(),workoutRun);
        }

        // The run id is already stored, so onViewSafe can show the completion dialog later.
        if (!isViewSafe()) {
            MobileLog.e(TAG, "ViewNotSafe");
            return;
        }

        configurationWorkoutRun();
    }

    private void configurationWorkoutRun() {
        WorkoutRun run = WorkoutFactory.loadWorkoutRun(mWorkoutRunId);
        // Only a STOPPED or COMPLETED run triggers the completion dialog; a run in any other state
        // is left alone.
        boolean hasHistoryRunInfo =  (run.getRunStatus() == RunStatus.STOPPED || run.getRunStatus() == RunStatus.COMPLETED) ;
        if (hasHistoryRunInfo && isViewSafe()) {
            getView().finishWorkout(mWorkoutRunId, mUserId, mParticipantId);
        }
    }

    private void updateGpsStatus(int gpsStatus) {
        if (isViewSafe()) {
            getView().onGpsSignalStatus(gpsStatus);
        }
    }

    private void updateDuration(String duration) {
        // Cached so that onViewSafe can replay it after the view rebinds; run info and TTS state
        // below follow the same pattern.
        mElapseTime = duration;
        if (isViewSafe()) {
            getView().onUpdateDuration(duration);
        }
    }

    private void updateRunInfo(double distance, double pace) {
        mDistance = distance;
        mPace = pace;
        if (isViewSafe()) {
            getView().onUpdateRunInfo(distance, pace);
        }
    }

    private void setAudioPlayerInitStatus(boolean init) {
        mTtsInit = init;
        if (isViewSafe()) {
            getView().onAudioTtsInit(mTtsInit);
        }
    }
}
