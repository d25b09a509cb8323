/*
 * Base presenter for the workout list screen. It pre-starts the location service, stops it again
 * on cancel, and relays GPS signal status to the view. preStartWorkout registers
 * mServiceSubscriberHandler with the service, so service messages come back through
 * onServiceMessage. The last GPS status is cached, so a view that attaches later still gets it in
 * onViewSafe. Once startWorkoutRun has set mStartWorkoutRun, cancelWorkout refuses to stop the
 * service, and the subclass's startRun takes over.
 */
package arch.tracking.mvp;

import android.os.Message;

import arch.android.service.ServiceSubscriber;
import arch.android.service.ServiceSubscriberHandler;
import arch.component.logger.MobileLog;
import arch.mvp.Presenter;
import arch.tracking.core.data.GpsSignalStatus;
import arch.tracking.core.data.Workout;
import arch.tracking.service.WorkoutForegroundService;

import java.util.Locale;

public abstract class AbsWorkoutListPresenter extends Presenter<WorkoutListContract.View> implements WorkoutListContract.Presenter, ServiceSubscriber {

    /**
     * A class object serves as the log tag for every MobileLog call here.
     */
    private final static Class<AbsWorkoutListPresenter> TAG = AbsWorkoutListPresenter.class;

    private ServiceSubscriberHandler mServiceSubscriberHandler;
    /**
     * Reset only in onCreated and set only by startWorkoutRun, so after a run begins every later
     * cancel is refused for this presenter's life.
     */
    private boolean mStartWorkoutRun;
    /**
     * Holds a GpsSignalStatus int. It starts as Enabled until the service reports otherwise.
     */
    private int mGpsSignalStatus;

    @Override
    protected void onCreated() {
        mStartWorkoutRun = false;
        // Hands this presenter to the service as subscriber, so replies arrive at
        // onServiceMessage.
        mServiceSubscriberHandler = new ServiceSubscriberHandler(this);
        mGpsSignalStatus = GpsSignalStatus.Enabled;
    }

    @Override
    protected void onViewSafe() {
        // Replays the cached status, so a view that attaches after a GPS message still shows it.
        getView().onGpsSignalStatus(mGpsSignalStatus);
    }

    @Override
    public void preStartWorkout(Locale locale) {
        MobileLog.logEvent(AbsWorkoutListPresenter.class, "Workout", "Pre start a workout.");

        if (getContext() != null) {
            WorkoutForegroundService.cmdStartLocationService(getContext(), mServiceSubscriberHandler, locale);
        } else {
            MobileLog.e(TAG, "Unable to pre start a workout without context.");
        }
    }

    @Override
    public void cancelWorkout() {
        // Only a merely pre-started service is stopped. Once a run has started, the service must
        // keep running.
        if (!mStartWorkoutRun) {
            MobileLog.logEvent(AbsWorkoutListPresenter.class, "Workout", "Cancel a workout since mStartWorkoutRun = false.");
            cmdStopBackgroundService();
        } else {
            MobileLog.logEvent(AbsWorkoutListPresenter.class, "Error", "Unable to cancel a workout since a workout has started.");
        }
    }

    @Override
    public void startWorkoutRun(Workout workout) {
        // Set before startRun, so shouldStartWorkoutRun already returns true inside the subclass
        // hook.
        mStartWorkoutRun = true;
        MobileLog.logEvent(TAG, "Workout", "Start a workout.");

        startRun(workout);
    }

    public boolean shouldStartWorkoutRun() {
        return mStartWorkoutRun;
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onServiceMessage(Message msg) {
        if (msg.what == WorkoutForegroundService.MessageType.GPS_SIGNAL) {
            // Cached even when no view is attached, so onViewSafe can show it later. Every other
            // message type is ignored.
            mGpsSignalStatus = msg.arg1;

            if (isViewSafe()) {
                getView().onGpsSignalStatus(mGpsSignalStatus);
            }
        }
    }

    /**
     * Subclass hook that carries the chosen workout into a run. It is called after
     * mStartWorkoutRun is set.
     */
    protected abstract void startRun(Workout workout);

    private void cmdStopBackgroundService() {
        MobileLog.logEvent(TAG, "Workout", "Stop background location service.");

        if (getContext() != null) {
            WorkoutForegroundService.cmdStopLocationService(getContext());
        } else {
            MobileLog.e(TAG, "Workout", "Unable to stop background location service without context.");
        }
    }
}
