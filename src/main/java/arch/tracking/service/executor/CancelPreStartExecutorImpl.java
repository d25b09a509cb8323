/*
 * Cancels a pre-start by stopping the run manager and then telling the service given at
 * construction to stop; unlike the abort executor, it calls stop rather than abort.
 */
package arch.tracking.service.executor;

import arch.android.service.BackgroundService;
import arch.tracking.core.RunManager;

public class CancelPreStartExecutorImpl extends AbsRunExecutor
{

    private final BackgroundService mForegroundService;

    public CancelPreStartExecutorImpl(RunManager runManager, BackgroundService foregroundService)
    {
        super(runManager);
        mForegroundService = foregroundService;
    }

    /**
     * This method is cancel PreStart command executor/receiver.
     */
    @Override
    public void execute()
    {
        mRunManager.stop();
        mForegroundService.commandStop();
    }

    @Override
    public void destroy()
    {
    }
}
