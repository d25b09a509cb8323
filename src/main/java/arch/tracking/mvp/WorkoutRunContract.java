/*
 * Pairs the run view, which shows GPS status, elapsed time, distance and speed and is told when to
 * finish, with presenter commands to start, restore, pause, resume or abort a run.
 */
package arch.tracking.mvp;

import arch.tracking.core.data.Workout;

public interface WorkoutRunContract {

    interface View extends arch.mvp.View {
        void onGpsSignalStatus(int gpsSignalStatus);
        void onUpdateDuration(String elapseTime);
        void onUpdateRunInfo(double distanceMeters, double avgSpeedMeterPerSeconds);
        void onFinish();
    }

    interface Presenter {
        void startWorkoutRun(Workout workout, String userId);
        void restoreWorkoutRun(int runId);
        void pauseWorkout();
        void resumeWorkout();
        void abortWorkout();
    }
}
