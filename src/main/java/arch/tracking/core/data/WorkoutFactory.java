/*
 * Gives static entry points to workout definitions and stored runs. Each storage method creates a
 * fresh WorkoutRunDaoImpl and forwards its arguments and result unchanged, so no DAO state is kept
 * between calls. createWorkout rebuilds a workout object from a stored type code, name,
 * description and goal.
 */
package arch.tracking.core.data;

import android.content.Context;

import arch.tracking.core.dao.WorkoutRunDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class WorkoutFactory {
    public static List<Workout> loadWorkouts() {
        // Returns a new empty list on each call.
        return new ArrayList<>();
    }

    public static List<Workout> loadEmbedWorkouts() {
        // Builds a new list on each call. The distance goal is in meters, so 1000 is one
        // kilometer; the time goal is in seconds, so 5 * 60 gives 300.
        List<Workout> list = new ArrayList<>();
        // Each workout has its own id, as runs are stored and looked up by workout id.
        list.add(new DistanceWorkout("Event_1", "1 Kilometers", 1000));
        list.add(new TimeWorkout("Event_2", "5 Minutes", 5 * 60));
        return list;
    }

    /**
     * Loads runs for a workout object. The string overloads filter by workout id and user id, and
     * optionally by participant id, instead.
     */
    public static List<WorkoutRun> loadWorkoutRuns(Workout workout) {
        return new WorkoutRunDaoImpl().loadWorkoutRuns(workout);
    }

    public static List<WorkoutRun> loadWorkoutRuns(String workoutId, String userId) {
        return new WorkoutRunDaoImpl().loadWorkoutRuns(workoutId, userId);
    }

    public static WorkoutRun loadLatestWorkoutRun(Workout workout, String userId) {
        return new WorkoutRunDaoImpl().loadLatestWorkoutRun(workout, userId);
    }

    public static WorkoutRun loadWorkoutRun(int id) {
        return new WorkoutRunDaoImpl().getWorkoutRun(id);
    }

    public static WorkoutRun loadUnFinishedWorkoutRun(Workout workout) {
        return new WorkoutRunDaoImpl().loadUnFinishedWorkoutRun(workout);
    }

    public static WorkoutRun loadUnFinishedWorkoutRun(String workoutId, String userId) {
        return new WorkoutRunDaoImpl().loadUnFinishedWorkoutRun(workoutId, userId);
    }

    public static void saveWorkoutRun(WorkoutRun workoutRun) {
        new WorkoutRunDaoImpl().saveWorkoutRun(workoutRun);
    }

    public static void deleteWorkoutRun(Context context, WorkoutRun workoutRun) {
        new WorkoutRunDaoImpl().deleteWorkoutRun(context, workoutRun);
    }

    public static void deleteWorkoutRun(Context context, int id) {
        new WorkoutRunDaoImpl().deleteWorkoutRun(context, id);
    }

    public static List<Workout> loadWorkouts(final String workoutId, final String userId) {
        return new WorkoutRunDaoImpl().loadWorkouts(workoutId, userId);
    }

    public static void completeWorkoutRun(int runId) {
        new WorkoutRunDaoImpl().completeWorkoutRun(runId);
    }

    public static List<WorkoutRun> loadWorkoutRuns(String workoutId, String userId, String participantId) {
        return new WorkoutRunDaoImpl().loadWorkoutRuns(workoutId, userId, participantId);
    }

    public static int finishWorkoutOnlyRemainTheLatestRun(Context context, String workoutId, String userId, String participantId) {
        // Passes back the int that deleteWorkoutRunExcludeRun returns.
        return new WorkoutRunDaoImpl().deleteWorkoutRunExcludeRun(context, workoutId, userId, participantId);
    }

    public static void deleteUnFinishedWorkoutRuns(Context context, String workoutId, String userId, String participantId) {
        // Passes the four statuses other than STOPPED and COMPLETED as the filter.
        new WorkoutRunDaoImpl().deleteWorkoutRuns(context, workoutId, userId, participantId, RunStatus.ABORT, RunStatus.PAUSED,
                RunStatus.PRE_START, RunStatus.RUNNING);
    }

    public static void deleteWorkoutRuns(Context context, String workoutId, String userId, String participantId) {
        new WorkoutRunDaoImpl().deleteWorkoutRuns(context, workoutId, userId, participantId);
    }

    /**
     * Restores a workout from its stored type code; for FREE_RUN the goal is ignored.
     */
    public static Workout createWorkout(String id, String name, String description, double goal, int type) {
        switch (type) {
            case WorkoutType.FREE_RUN:
                return new FreeRunWorkout(id, name, description);
            case WorkoutType.DISTANCE:
                return new DistanceWorkout(id, name, description, goal);
            case WorkoutType.TIME:
                // The goal is truncated to whole seconds, so 90.9 becomes a 90 s goal.
                return new TimeWorkout(id, name, description, (long) goal);
        }

        // Any type other than the three known codes yields null, so callers must check the result.
        return null;
    }
}
