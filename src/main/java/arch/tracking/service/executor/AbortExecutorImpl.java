/*
 * Carries out an abort command: the run manager aborts the run, then the service passed at
 * construction is told to stop.
 */
package arch.tracking.service.executor;

import arch.android.service.BackgroundService;
import arch.tracking.core.RunManager;

public class AbortExecutorImpl extends AbsRunExecutor
{

    private final BackgroundService mForegroundService;

    public AbortExecutorImpl(RunManager runManager, BackgroundService foregroundService)
    {
        super(runManager);
        mForegroundService = foregroundService;
    }

    /**
     * This method is abort command executor/receiver.
     */
    @Override
    public void execute()
    {
        mRunManager.abort();
        // Called after abort, so the service is asked to stop only once the run manager has
        // handled the abort.
        mForegroundService.commandStop();
    }

    @Override
    public void destroy()
    {
    }
}
