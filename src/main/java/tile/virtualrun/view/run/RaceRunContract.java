/*
 * Declares the contract for the race-running screen: the presenter starts or restores a workout
 * run, pauses, resumes, aborts, deletes or submits it, and the view receives distance, pace,
 * duration, GPS status, text-to-speech setup, submission results and navigation calls.
 */
package tile.virtualrun.view.run;

import arch.tracking.core.data.Workout;

public interface RaceRunContract {
    interface View extends arch.mvp.View {
        void onUpdateRunInfo(double distance, double pace);

        void onUpdateDuration(String durationStr);

        void onGpsSignalStatus(int statusCode);

        void onSubmitResultsError(int runId);

        void onAudioTtsInit(Boolean success);

        void abortWorkout();

        void finishWorkout(int runId, String userId, String participantId);

        void onRaceResultsSubmittedCallback(int runId, String error);

        void backHome();
    }

    interface Presenter {
        void startWorkoutRun(Workout workout, String userId, String participantId);

        void restoreWorkoutRun(int runId);

        void deleteResults(int runId);

        void abortWorkout();

        void submitResults(int runId);

        void submitResultsLater(int runId);

        void pauseWorkout();

        void resumeWorkout();
    }
}
