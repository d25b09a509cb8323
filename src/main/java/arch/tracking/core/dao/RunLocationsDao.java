package arch.tracking.core.dao;

import android.location.Location;

import arch.tracking.core.data.WorkoutRun;

/**
 * DAO used to store run locations.
 */
public abstract class RunLocationsDao {

	protected final WorkoutRun mWorkoutRun;

	public RunLocationsDao(WorkoutRun workoutRun) {
		mWorkoutRun = workoutRun;
	}

	/**
	 * Records one location with the sport status in force at that point.
	 */
	public abstract void addLocation(Location location, int sportStatus);

	/**
	 * Writes out anything still buffered; call when recording ends so no locations are lost.
	 */
	public abstract void flushAndClose();

	/**
	 * Re-computes the workout run distance using the stored run locations.
	 * In addition, filters out locations that don't meet the
	 * filtering criterion requested by location program.
	 *
	 * @param n_MinLocationAccuracy     User Trace Min location accuracy require
	 * @param n_MinSpeed                User activity Min speed require
	 */
	public abstract void reload(float n_MinLocationAccuracy, float n_MinSpeed);
}
