/*
 * Loads a saved workout run by its id from the command bundle when constructed, then passes it to
 * the run manager's restore when executed.
 */
package arch.tracking.service.executor;

import android.os.Bundle;

import arch.tracking.core.RunManager;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;

public class RestoreExecutorImpl extends AbsRunExecutor
{
    public static final String DATA_WORKOUT_RUN_ID = "data.workout.run_id";
    private WorkoutRun mWorkoutRun;

    public RestoreExecutorImpl(RunManager runManager, Bundle bundle)
    {
        super(runManager);
        // Load the passed input command datas here
        mWorkoutRun = WorkoutFactory.loadWorkoutRun(bundle.getInt(DATA_WORKOUT_RUN_ID));
    }

    /**
     * This method is Restore command executor/receiver.
     */
    @Override
    public void execute()
    {
        mRunManager.restore(mWorkoutRun);
    }

    @Override
    public void destroy()
    {
    }
}
