/*
 * Finishes a run by stopping the run manager and then calling its stopService, so unlike the abort
 * and cancel executors this one needs no service reference.
 */
package arch.tracking.service.executor;

import arch.tracking.core.RunManager;

public class FinishExecutorImpl extends AbsRunExecutor
{

    public FinishExecutorImpl(RunManager runManager)
    {
        super(runManager);
    }

    /**
     * This method is finish command executor/receiver.
     */
    @Override
    public void execute()
    {
        mRunManager.stop();
        mRunManager.stopService();
    }

    @Override
    public void destroy()
    {
    }
}
