package arch.tracking.core.dao;

import android.content.Context;

import arch.tracking.core.data.Workout;
import arch.tracking.core.data.WorkoutRun;

import java.util.List;

/**
 * DAO to manage workouts in database
 */
public interface WorkoutRunDao {

	/**
	 * Loads the unfinished run of a workout.
	 *
	 * @param s_UserId               User ID of whom to be the workout find
	 * @param sprType              Sport type
	 */
	WorkoutRun loadUnFinishedWorkoutRun(String s_UserId, String sprType);

	/**
	 * Loads the unfinished run of a workout.
	 *
	 * @param workout              {@link Workout}
	 */
	WorkoutRun loadUnFinishedWorkoutRun(Workout workout);

	/**
	 * Loads the list of runs associated with the workout.
	 */
	List<WorkoutRun> loadWorkoutRuns(Workout workout);

	/**
	 * Loads the latest run of the workout.
	 */
	WorkoutRun loadLatestWorkoutRun(Workout workout, String userId);

	/**
	 * Loads the list of runs by category and userId.
	 */
	List<WorkoutRun> loadWorkoutRuns(String category, String userId);

	/**
	 * Load by category and userId and startTimestamp.
	 */
	List<WorkoutRun> loadWorkoutRuns(String category, String userId, String startTimestamp);

	/**
	 * Loads a workout run object by database id.
	 *
	 * @param dbId     Database ID
	 */
	WorkoutRun getWorkoutRun(int dbId);

	/**
	 * Get workout list by category
	 */
	List<Workout> loadWorkouts(String category, String userId);

	/**
	 * Saves a workout run in the database.
	 */
	void saveWorkoutRun(WorkoutRun run);

	/**
	 * Deletes workout runs by category and user id.
	 */
	void deleteWorkoutRuns(Context context,
			String category, String userId, String startTimestamp);

	/**
	 * Deletes the given workout run.
	 */
	void deleteWorkoutRun(Context context, WorkoutRun run);

	/**
	 * Deletes a run by its database id.
	 */
	void deleteWorkoutRun(Context ctx, int _id);

	/**
	 * Deletes the runs of a category and user other than excludeRun, returning an int count.
	 */
	int deleteWorkoutRunExcludeRun(Context context,
			String category, String userId, String excludeRun);

	/**
	 * Deletes workout runs by category and user id.
	 */
	void deleteWorkoutRuns(Context context,
			String category, String userId, String startTimestamp,	int... ids);
	/**
	 * Mark a run as complete.
	 */
	void completeWorkoutRun(int runId);

}
