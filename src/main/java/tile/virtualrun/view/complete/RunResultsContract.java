/*
 * Pairs the run-results screen with its presenter: the presenter loads, submits or deletes a run
 * and reports each outcome through a View callback.
 */
package tile.virtualrun.view.complete;

import arch.tracking.core.data.WorkoutRun;

public interface RunResultsContract {

    interface View extends arch.mvp.View {

        void onResults(WorkoutRun run);

        void onSubmitResultsCallback(boolean isSuccess);

        void onSubmitResultsError(String msg);

        void onRunDeleted();
    }

    interface Presenter {

        void loadRunResults(int runId, String participantId);

        void submitResults();

        void deleteRun();
    }
}
