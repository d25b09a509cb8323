/*
 * Resumes the run by delegating to the run manager; it carries no bundle data and has nothing to
 * release in destroy.
 */
package arch.tracking.service.executor;

import arch.tracking.core.RunManager;

public class ResumeExecutorImpl extends AbsRunExecutor
{

    public ResumeExecutorImpl(RunManager runManager)
    {
        super(runManager);
    }

    /**
     * This method is resume command executor/receiver.
     */
    @Override
    public void execute()
    {
        mRunManager.resume();
    }

    @Override
    public void destroy()
    {
    }
}
