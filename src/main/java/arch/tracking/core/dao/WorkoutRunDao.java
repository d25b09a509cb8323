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
	 * @param workoutId            Workout ID
	 * @param userId               User ID of whom to be the workout find
	 */
	WorkoutRun loadUnFinishedWorkoutRun(String workoutId, String userId);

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
	 * Loads the list of runs by workoutId and userId.
	 */
	List<WorkoutRun> loadWorkoutRuns(String workoutId, String userId);

	/**
	 * Load by workoutId and userId and participantId.
	 */
	List<WorkoutRun> loadWorkoutRuns(String workoutId, String userId, String participantId);

	/**
	 * Loads a workout run object by database id.
	 *
	 * @param dbId     Database ID
	 */
	WorkoutRun getWorkoutRun(int dbId);

	/**
	 * Get workout list by workoutId
	 */
	List<Workout> loadWorkouts(String workoutId, String userId);

	/**
	 * Saves a workout run in the database.
	 */
	void saveWorkoutRun(WorkoutRun run);

	/**
	 * Deletes workout runs by workout id, user id and participant id.
	 */
	void deleteWorkoutRuns(Context context,
			String workoutId, String userId, String participantId);

	/**
	 * Deletes the given workout run.
	 */
	void deleteWorkoutRun(Context context, WorkoutRun run);

	/**
	 * Deletes a run by its database id.
	 */
	void deleteWorkoutRun(Context ctx, int _id);

	/**
	 * Deletes the runs of a workout, user and participant other than the last one, returning the
	 * id of the run kept.
	 */
	int deleteWorkoutRunExcludeRun(Context context,
			String workoutId, String userId, String participantId);

	/**
	 * Deletes workout runs by workout id, user id and participant id with one of the run statuses.
	 */
	void deleteWorkoutRuns(Context context,
			String workoutId, String userId, String participantId,	int... runStatuses);
	/**
	 * Mark a run as complete.
	 */
	void completeWorkoutRun(int runId);

}
