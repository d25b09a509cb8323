/*
 * Base for the command executors in this package, holding the run manager that the subclasses call
 * from execute.
 */
package arch.tracking.service.executor;

import arch.android.service.CommandExecutor;
import arch.tracking.core.RunManager;

public abstract class AbsRunExecutor implements CommandExecutor
{
    final RunManager mRunManager;

    public AbsRunExecutor(RunManager runManager)
    {
        mRunManager = runManager;
    }
}
