/*
 * Presenter for the finished-run screen that resolves which run to show, keeps it, and later
 * submits or deletes that same run. loadRunResults must run first, since submitResults and
 * deleteRun both use the run it stores. Every view callback is guarded by isViewSafe, so results
 * arriving after the view is gone are dropped. A pending submission is cancelled when the
 * presenter is destroyed.
 */
package tile.virtualrun.view.complete;

import android.content.Context;

import pelvirel.app.event.EventConfig;

import arch.component.logger.MobileLog;
import arch.mvp.Presenter;
import arch.tracking.TrackingCore;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;

import tile.virtualrun.R;
import tile.virtualrun.pojo.Race;
import tile.virtualrun.service.ISubmitService;
import tile.virtualrun.service.SubmittedRepository;
import tile.virtualrun.service.VirtualEventStorage;

public class RunResultsPresenter
        extends Presenter<RunResultsContract.View>
        implements RunResultsContract.Presenter {

    private static final Class<RunResultsPresenter> TAG = RunResultsPresenter.class;

    /**
     * Holds the submission started by the latest submitResults call, so onDestroy can cancel it.
     */
    private SubmittedRepository mSubmittedRepository;

    private WorkoutRun mWorkoutRun;

    @Override
    protected void onCreated() {

    }

    @Override
    protected void onViewSafe() {

    }

    @Override
    protected void onDestroy() {
        if (mSubmittedRepository != null) {
            mSubmittedRepository.cancel();
        }
        mSubmittedRepository = null;
    }

    @Override
    public void loadRunResults(int runId, String participantId) {
        // Falls back to the tracking core's context when the presenter has none.
        final Context context = getContext() != null ? getContext() : TrackingCore.getContext();
        final long id = EventConfig.getDefaultConfig().getEventId();
        final String userId = EventConfig.getDefaultConfig().getUserSession().getUserId();

        int overwriteRunId = WorkoutFactory.finishWorkoutOnlyRemainTheLatestRun(
                context,
                String.valueOf(id),
                userId,
                participantId);
        // A nonzero id that differs replaces the requested one: asked for run 5 with latest 7
        // loads run 7, while a result of 0 keeps run 5.
        if (overwriteRunId != 0 && runId != overwriteRunId) {
            MobileLog.e(TAG, "Run completed with runId is not same with the latest run id.");
            runId = overwriteRunId;
        }

        mWorkoutRun = WorkoutFactory.loadWorkoutRun(runId);

        if (isViewSafe()) {
            getView().onResults(mWorkoutRun);
        }
    }

    @Override
    public void submitResults() {
        Race race = VirtualEventStorage.loadRunningRace();

        // Without a running race nothing is submitted and the view gets an error message instead.
        if (race == null) {
            if (isViewSafe()) {
                getView().onSubmitResultsError(
                        getContext().getString(R.string.vr_run_results_submit_error_null_race));
            }
            return;
        }

        mSubmittedRepository = new SubmittedRepository();
        mSubmittedRepository.setSubmitted(
                getContext(),
                mWorkoutRun,
                race,
                new ISubmitService.Callback() {
                    @Override
                    public void onCallback(boolean isSuccess) {
                        if (isViewSafe()) {
                            getView().onSubmitResultsCallback(isSuccess);
                        }
                    }

                    @Override
                    public void onCallbackError(String msg) {
                        if (isViewSafe()) {
                            getView().onSubmitResultsError(msg);
                        }
                    }
                });
    }

    @Override
    public void deleteRun() {
        // Needs a run loaded earlier and a context; otherwise it only logs, and the view gets no
        // onRunDeleted, so the screen stays open.
        if (mWorkoutRun != null && getContext() != null) {
            WorkoutFactory.deleteWorkoutRun(getContext(), mWorkoutRun);

            if (isViewSafe()) {
                getView().onRunDeleted();
            }

        } else {
            MobileLog.e(TAG, "Check the context: " + getContext() + " and Run " + mWorkoutRun);
        }
    }
}
