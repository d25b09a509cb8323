/*
 * Lists the run lifecycle states as int constants 1 to 6. Source retention means the annotation
 * only lets tools check which ints are passed.
 */
package arch.tracking.core.data;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({RunStatus.PRE_START, RunStatus.RUNNING, RunStatus.PAUSED, RunStatus.STOPPED, RunStatus.ABORT, RunStatus.COMPLETED})
public @interface RunStatus {
    int PRE_START = 1;
    int RUNNING = 2;
    int PAUSED = 3;
    int STOPPED = 4;
    int ABORT = 5;
    int COMPLETED = 6;
}
