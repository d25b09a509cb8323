/*
 * Hooks a run program receives: once when a run starts, then repeatedly with elapsed time and run
 * data.
 */
package arch.tracking.core.program;

import arch.tracking.core.audio.AudioPlayerContext;
import arch.tracking.core.data.WorkoutRun;

public interface RunProgram {

    void onRunStart(AudioPlayerContext ctx);

    void onRunUpdating(long elapsedInMs, WorkoutRun run, AudioPlayerContext ctx);
}
