/*
 * Defines a workout whose goal is a distance in meters. That distance is the goal value copied
 * into runs, and a run counts as finished once its recorded distance reaches it.
 */
package arch.tracking.core.data;

public class DistanceWorkout extends Workout {
    private double mGoalDistanceMeters;

    public DistanceWorkout(String id, String name, double goalDistanceMeters) {
        this(id, name, null, goalDistanceMeters);
    }

    public DistanceWorkout(String id, String name, String description, double goalDistanceMeters) {
        super(id, name, description);
        mGoalDistanceMeters = goalDistanceMeters;
        setType(WorkoutType.DISTANCE);
    }

    public double getGoalDistanceMeters() {
        return mGoalDistanceMeters;
    }

    @Override
    public double getGoalValue() {
        return getGoalDistanceMeters();
    }

    @Override
    public boolean hasRunFinished(WorkoutRun run) {
        // Uses >= so a run that lands exactly on the goal, such as 1000.0 m for a 1000 m goal, is
        // already finished.
        return run.getDistanceMeters() >= mGoalDistanceMeters;
    }
}
