/*
 * Defines an open-ended workout with no goal. It reports a goal value of -1, and its finish test
 * never ends a run.
 */
package arch.tracking.core.data;

public class FreeRunWorkout extends Workout {
    public static final double GOAL_FREE_RUN = -1;

    public FreeRunWorkout(String id, String name) {
        this(id, name, null);
    }

    public FreeRunWorkout(String id, String name, String description) {
        super(id, name, description);
        setType(WorkoutType.FREE_RUN);
    }

    @Override
    public double getGoalValue() {
        return GOAL_FREE_RUN;
    }

    @Override
    public boolean hasRunFinished(WorkoutRun run) {
        return false;
    }
}
