/*
 * Defines a workout whose goal is a duration in seconds. Runs record their duration in
 * milliseconds, so the finish test scales the goal by 1000.
 */
package arch.tracking.core.data;

public class TimeWorkout extends Workout {
    private long mGoalDurationSeconds;

    public TimeWorkout(String id, String name, long goalDurationSeconds) {
        this(id, name, null, goalDurationSeconds);
    }

    public TimeWorkout(String id, String name, String description, long goalDurationSeconds) {
        super(id, name, description);
        mGoalDurationSeconds = goalDurationSeconds;

        setType(WorkoutType.TIME);
    }

    public long getGoalDurationSeconds() {
        return mGoalDurationSeconds;
    }

    @Override
    public double getGoalValue() {
        return getGoalDurationSeconds();
    }

    @Override
    public boolean hasRunFinished(WorkoutRun run) {
        // A goal of zero or less never finishes. A 300 s goal finishes once the duration reaches
        // 300000 ms.
        return mGoalDurationSeconds > 0 && run.getDuration() >= mGoalDurationSeconds * 1000;
    }
}
