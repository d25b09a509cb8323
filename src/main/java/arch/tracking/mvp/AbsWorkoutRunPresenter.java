/*
 * Base presenter for the active run screen. It sends start, restore, pause, resume, abort and
 * finish commands to WorkoutForegroundService and turns the service's messages into view updates.
 * mServiceSubscriberHandler travels with the start, restore and resume commands, so GPS, elapsed
 * time, distance and speed, and completion messages reach onServiceMessage. mWorkout and mUserId
 * are set by startWorkoutRun or restoreWorkoutRun, then read when a RUN_COMPLETED message triggers
 * finishWorkout. Every command method first needs a context. Abort and finish also need an
 * attached view, and both end with a subclass hook followed by View.onFinish.
 */
package arch.tracking.mvp;

import android.os.Bundle;
import android.os.Message;

import arch.android.service.ServiceSubscriber;
import arch.android.service.ServiceSubscriberHandler;
import arch.component.logger.MobileLog;
import arch.mvp.Presenter;
import arch.tracking.core.data.GpsSignalStatus;
import arch.tracking.core.data.Workout;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;
import arch.tracking.service.WorkoutForegroundService;

import java.util.Locale;

public abstract class AbsWorkoutRunPresenter extends Presenter<WorkoutRunContract.View> implements WorkoutRunContract.Presenter, ServiceSubscriber {

    private final static Class<AbsWorkoutRunPresenter> TAG = AbsWorkoutRunPresenter.class;

    private ServiceSubscriberHandler mServiceSubscriberHandler;
    private Workout mWorkout;
    /**
     * Set to Enabled in onCreated and shown by onViewSafe. GPS messages from the service go to the
     * view directly through updateGpsStatus.
     */
    private int mGpsSignalStatus;
    /**
     * Kept so that finishWorkout, triggered later by a RUN_COMPLETED message, can pass the user on
     * and look up runs.
     */
    private String mUserId;

    @Override
    protected void onCreated() {
        mServiceSubscriberHandler = new ServiceSubscriberHandler(this);
        mGpsSignalStatus = GpsSignalStatus.Enabled;
    }

    @Override
    protected void onViewSafe() {
        getView().onGpsSignalStatus(mGpsSignalStatus);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onServiceMessage(Message msg) {
        // Message types without a branch below are dropped silently, so a new service message
        // needs its own case here.
        final int type = msg.what;

        if (WorkoutForegroundService.MessageType.GPS_SIGNAL == type) {
            int gspSignalStatus = msg.arg1;
            updateGpsStatus(gspSignalStatus);
        } else if (WorkoutForegroundService.MessageType.RUN_ELAPSE_TIME == type) {
            // The service sends elapsed time already formatted as a String in obj, and the view
            // receives it unchanged.
            String elapseTime = (String) msg.obj;
            updateDuration(elapseTime);
        } else if (WorkoutForegroundService.MessageType.RUN_INFO == type) {
            Bundle b = msg.getData();
            // Bundle.getDouble yields 0.0 for a missing key, so an incomplete RUN_INFO shows as
            // zero distance or speed.
            double distanceMeters = b.getDouble(WorkoutForegroundService.MessageData.RUN_INFO_DISTANCE_METERS);
            double instantSpeed = b.getDouble(WorkoutForegroundService.MessageData.RUN_INFO_INSTANT_SPEED_METER_PER_SECOND);
            updateRunInfo(distanceMeters, instantSpeed);
        } else if (WorkoutForegroundService.MessageType.RUN_COMPLETED == type) {
            // A negative id tells finishWorkout to fall back to the latest stored run of mWorkout.
            int runId = msg.arg1;
            finishWorkout(runId, mUserId);
        }
	    
    }

    @Override
    public void startWorkoutRun(Workout workout, String userId) {
        if (getContext() == null) {
            MobileLog.e(TAG, "Null context");
            return;
        }

        mWorkout = workout;
        mUserId = userId;

        // The same user id is sent as both the user id and the participant id, and the locale is
        // fixed to English. The handler registers this presenter for run messages.
        WorkoutForegroundService.cmdStartWorkout(getContext(), mWorkout, mUserId, mUserId, mServiceSubscriberHandler, Locale.ENGLISH);
    }

    @Override
    public void restoreWorkoutRun(int runId) {
        if (getContext() == null) {
            MobileLog.e(TAG, "Null context");
            return;
        }

        // The fields are refreshed from storage only when the run exists. Otherwise the previous
        // mWorkout and mUserId remain, and the restore command is sent either way.
        WorkoutRun run = WorkoutFactory.loadWorkoutRun(runId);
        if (run != null) {
            mWorkout = run.getWorkout();
            mUserId = run.getUserId();
        }
        WorkoutForegroundService.cmdRestoreRun(getContext(), runId, mServiceSubscriberHandler);
    }

    @Override
    public void pauseWorkout() {
        if (getContext() == null) {
            MobileLog.e(TAG, "Null context");
            return;
        }

        WorkoutForegroundService.cmdPauseWorkout(getContext());
    }

    @Override
    public void resumeWorkout() {
        if (getContext() == null) {
            MobileLog.e(TAG, "Null context");
            return;
        }

        // Resume passes the handler again so this presenter stays subscribed. Pause passes none.
        WorkoutForegroundService.cmdResumeWorkout(getContext(), mServiceSubscriberHandler);
    }

    @Override
    public void abortWorkout() {
        if (getContext() == null) {
            MobileLog.e(TAG, "Null context");
            return;
        }

        // Checked before the service is told anything, so without a view nothing is aborted at
        // all.
        if (!isViewSafe()) {
            MobileLog.e(TAG, "ViewNotSafe");
            return;
        }

        // Order: the service stops the run first, then the subclass reacts, then the view closes.
        WorkoutForegroundService.cmdAbortWorkout(getContext());

        onAbortWorkout();

        getView().onFinish();
    }

    /**
     * Called after the abort command is sent and before the view's onFinish.
     */
    protected abstract void onAbortWorkout();

    private void finishWorkout(int runId, String userId) {
        if (getContext() == null) {
            MobileLog.e(TAG, "Null context");
            return;
        }

        if (!isViewSafe()) {
            MobileLog.e(TAG, "ViewNotSafe");
            return;
        }

        // As with abort, the service is told first, then the subclass hook runs, then the view
        // closes.
        WorkoutForegroundService.cmdFinishWorkout(getContext());

        // No run id from the service: fall back to the latest stored run.
        if (runId < 0) {
            // Example: a runId of -1 becomes the id of the latest run stored for mWorkout and this
            // user.
            runId = WorkoutFactory.loadLatestWorkoutRun(mWorkout, userId).getId().intValue();
        }

        onFinishWorkout(runId, userId);

        getView().onFinish();
    }

    /**
     * Receives the run id after any fallback lookup, before the view's onFinish.
     */
    protected abstract void onFinishWorkout(int runId, String userId);

    /**
     * This and the two methods below drop the update when no view is attached. Nothing is queued
     * for later.
     */
    private void updateGpsStatus(int gpsSignalStatus) {
        if (isViewSafe()) {
            getView().onGpsSignalStatus(gpsSignalStatus);
        }
    }

    private void updateDuration(String elapseTime) {
        if (isViewSafe()) {
            getView().onUpdateDuration(elapseTime);
        }
    }

    private void updateRunInfo(double distanceMeters, double avgSpeedMeterPerSeconds) {
        if (isViewSafe()) {
            getView().onUpdateRunInfo(distanceMeters, avgSpeedMeterPerSeconds);
        }
    }
}
