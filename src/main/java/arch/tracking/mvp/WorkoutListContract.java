/*
 * Pairs the workout list view, which receives GPS status and list updates, with its presenter,
 * which loads workouts and pre-starts, cancels or starts a run.
 */
package arch.tracking.mvp;

import arch.tracking.core.data.Workout;

import java.util.Locale;

public interface WorkoutListContract {

    interface View extends arch.mvp.View {
        void onGpsSignalStatus(int gpsSignalStatus);
        void onWorkoutList();
    }

    interface Presenter  {
        void loadWorkoutList();
        void preStartWorkout(Locale locale);
        void cancelWorkout();
        void startWorkoutRun(Workout workout);
    }
}
