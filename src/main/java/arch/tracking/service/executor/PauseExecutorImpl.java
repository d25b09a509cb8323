/*
 * Pauses the run by delegating to the run manager; it reads no bundle data and its destroy does
 * nothing.
 */
package arch.tracking.service.executor;

import arch.tracking.core.RunManager;

public class PauseExecutorImpl extends AbsRunExecutor {

    public PauseExecutorImpl(RunManager runManager) {
        super(runManager);
    }

    @Override
    public void execute() {
        mRunManager.pause();
    }

    @Override
    public void destroy() {
    }
}
