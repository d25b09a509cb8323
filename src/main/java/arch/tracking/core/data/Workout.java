/*
 * Serves as the base for a workout: it holds identity fields, a type code that each subclass sets,
 * an optional run program and a list of runs. Subclasses supply the goal value and the finish
 * test. Runs forward start and progress callbacks through the workout to the run program.
 */
package arch.tracking.core.data;

import androidx.annotation.UiThread;

import arch.tracking.core.audio.AudioPlayerContext;
import arch.tracking.core.program.RunProgram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Workout implements Serializable {
    private String mName;
    private String mId;
    private String mDescription;
    private int mType;

    private RunProgram mRunProgram;
    private List<WorkoutRun> mWorkoutRuns;

    public void onRunStart(AudioPlayerContext context) {
        // Without a run program, both callbacks do nothing.
        if (null != mRunProgram) {
            mRunProgram.onRunStart(context);
        }
    }

    public void onRunUpdating(long elapsedMillis, WorkoutRun workoutRun, AudioPlayerContext context) {
        if (null != mRunProgram) {
            mRunProgram.onRunUpdating(elapsedMillis, workoutRun, context);
        }
    }

    public Workout(String id, String name) {
        this(id, name, null);
    }

    public Workout(String id, String name, String description) {
        mId = id;
        mName = name;
        mDescription = description;
        // The list starts empty; reloadWorkoutRuns swaps it for the runs loaded from storage.
        mWorkoutRuns = new ArrayList<>();
    }

    public String getName() {
        return mName;
    }

    public String getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }

    @WorkoutType
    public int getType() {
        return mType;
    }

    protected void setType(@WorkoutType int type) {
        mType = type;
    }

    @UiThread
    public List<WorkoutRun> getWorkoutRuns() {
        return mWorkoutRuns;
    }

    public void setRunProgram(RunProgram program) {
        mRunProgram = program;
    }

    public void startWorkoutRun() {
        // The new run copies this workout's name, id, type, goal and description when it is
        // created.
        WorkoutRun workoutRun = new WorkoutRun(this);
        mWorkoutRuns.add(workoutRun);
    }

    @UiThread
    public List<WorkoutRun> reloadWorkoutRuns() {
        // Replaces the list object itself, so a list obtained earlier from getWorkoutRuns no
        // longer follows this workout.
        mWorkoutRuns = WorkoutFactory.loadWorkoutRuns(this);
        return mWorkoutRuns;
    }

    public boolean hasAnyRunsFinished() {
        if (null == mWorkoutRuns || mWorkoutRuns.isEmpty()) {
            return false;
        }

        for (WorkoutRun run : mWorkoutRuns) {
            // Checks the stored COMPLETED status rather than hasRunFinished, so a run that reached
            // its goal but was never marked completed does not count.
            if (RunStatus.COMPLETED == run.getRunStatus()) {
                return true;
            }
        }

        return false;
    }

    public abstract double getGoalValue();

    public abstract boolean hasRunFinished(WorkoutRun run);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes, so a DistanceWorkout never equals a TimeWorkout even with the
        // same id. The goal, the run program and the runs are not compared.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Workout workout = (Workout) o;

        if (mType != workout.mType) {
            return false;
        }
        if (mId != null ? !mId.equals(workout.mId) : workout.mId != null) {
            return false;
        }
        if (mName != null ? !mName.equals(workout.mName) : workout.mName != null) {
            return false;
        }
        return mDescription != null ? mDescription.equals(workout.mDescription) : workout.mDescription == null;

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal workouts hash alike.
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        result = 31 * result + mType;
        return result;
    }
}
