package arch.tracking.core;

import android.location.Location;
import android.os.Handler;
import android.util.Log;

import arch.tracking.core.dao.RunLocationsDao;
import arch.tracking.core.dao.RunLocationsDaoImpl;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;
import arch.tracking.core.program.DistanceProgram;
import arch.tracking.core.program.InstantPaceProgramImpl;

/**
 * Builds distance, duration and pace for one WorkoutRun from GPS fixes, writes the route file and
 * saves the run every 5 seconds while running.
 */
class RouteDataManager {
    private static final String TAG = RouteDataManager.class.getSimpleName();
    private static final long TIME_SAVE_WORKOUT_RUN = 5 * 1000; // Save Pace / Speed Data in database, every 5 seconds

    private final WorkoutRun mWorkoutRun;
    private RunLocationsDao mRunLocationsDao;
    private InstantPaceProgramImpl mInstantPaceProgram;
    private double mCumulativeDistance;
    private Handler mSaveHandler;
    private boolean mSaveTaskStarted;
    private Location mPreviousLocation;

    // The runnable that runs every 5 seconds to save Speed / Pace Data to database
    private Runnable mSaveRunTask = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "save the WorkoutRun instantPace=" + mWorkoutRun.getInstantPace() + " avgPace=" + mWorkoutRun.getAvgPace()
                    + " distance=" + mWorkoutRun.getDistanceMeters() + " duration=" + mWorkoutRun.getDuration());
            WorkoutFactory.saveWorkoutRun(mWorkoutRun);
            // Reposts itself, so the task keeps saving until removeCallbacks clears it.
            mSaveHandler.postDelayed(mSaveRunTask, TIME_SAVE_WORKOUT_RUN);
        }
    };

    RouteDataManager(WorkoutRun workoutRun) {
        mWorkoutRun = workoutRun;
        reset();
    }

    /**
     * Reset Data
     */
    private void reset() {
        mRunLocationsDao = new RunLocationsDaoImpl(mWorkoutRun);
        mInstantPaceProgram = new InstantPaceProgramImpl(); // Reset Pace Calculation
        mSaveHandler = new Handler(); // To save Pace / Speed Data, every 5 Seconds
        mCumulativeDistance = mWorkoutRun.getDistanceMeters(); // A restored run goes on from its stored distance.
        mSaveTaskStarted = false;
    }

    /**
     * Save and close current Route file
     */
    void saveAndCloseRouteFile() {
        mRunLocationsDao.flushAndClose(); // Terminate the geo-json file
        Log.v(TAG, "saveAndCloseRouteFile");
    }

    /**
     * Save GPS Location into KML file.
     */
    void onLocation(Location location, long elapseTime, int runStatus, float accuracyThreshold, float speedThreshold) {
        // A fix counts toward distance only if it is accurate enough and has a speed at or above
        // the threshold; other fixes are still written to the route file.
        boolean isTrackingResultUsed = location.getAccuracy() < accuracyThreshold && location.hasSpeed() && location.getSpeed() >= speedThreshold;

        // Status 3 is paused and 2 is running; other statuses skip the file and distance and only
        // update duration and pace.
        if (3 == runStatus) { // paused
            // While the run has paused, stop the save task.
            stopSaveTask();

            // Append location into KML file and use the mark to indicate the segmented routes.
            appendLocation(location, 3);

        } else if (2 == runStatus) { // running
            // While the run has started, coordinate is record into local file, and database.
            startSaveTask();

            // While new coordinate come, append it into geo-json file to store coordinate for next use.
            appendLocation(location, 2);

            // If tracking result is allowed (considering accuracy)
            if (isTrackingResultUsed) {
                // Compute distance between current new position and previous position.
                double delta = DistanceProgram.computeDistance(mPreviousLocation, location);
                // The first counted fix has a null previous location, so computeDistance must
                // accept null.
                mCumulativeDistance += delta;
            }

            // Update Distance to workout
            mWorkoutRun.setDistanceMeters(mCumulativeDistance);

        }

        // Set Duration (Milli-seconds)
        mWorkoutRun.setDuration(elapseTime);

        // Calculate instant / current pace to WorkoutRun.
        double instantPace = mInstantPaceProgram.calcTheInstancePace(location);
        mWorkoutRun.setInstantPace(instantPace);

        // Calculate average pace to Workout model, according to current traveling time (seconds) and traveling distance (meters)
        double avgPace = (elapseTime / 1000.0) / mCumulativeDistance;
        mWorkoutRun.setAvgPace(avgPace);

        // Only counted fixes become the next distance origin, so rejected fixes never break the
        // distance chain.
        if (isTrackingResultUsed) {
            mPreviousLocation = location;
        }

    }

    /**
     * Mark current location with a mark, used before to append the KML file while Start/Pause/Resume/Stop pressed.
     */
    void appendLocationMark(int runStatus) {
        // Writes the last counted fix again with the new status to mark a segment boundary, then
        // clears it so distance restarts from the next good fix and the pause gap is not counted.
        if (mPreviousLocation != null) {
            appendLocation(mPreviousLocation, runStatus);
            mPreviousLocation = null;
        }
    }

    /**
     * Append location into KML file.
     *
     * @param location Location
     */
    private void appendLocation(Location location, int runStatus) {
        mRunLocationsDao.addLocation(location, runStatus);
    }

    /**
     * Destroy any object
     */
    void destroy() {
        clearSaveTask();
    }

    /**
     * Start Save Task
     */
    private void startSaveTask() {
        // The flag keeps repeated running fixes from resetting the 5 second delay on every
        // location.
        if (!mSaveTaskStarted) {
            Log.v(TAG, "startSaveTask delay");
            mSaveTaskStarted = true;

            // Removing first guarantees only one save loop is ever queued.
            clearSaveTask();
            mSaveHandler.postDelayed(mSaveRunTask, TIME_SAVE_WORKOUT_RUN);
        }
    }

    /**
     * Stop Save Task
     */
    private void stopSaveTask() {
        if (mSaveTaskStarted) {
            mSaveTaskStarted = false;
            clearSaveTask();
        }
    }

    /**
     * Clear Save Task
     */
    private void clearSaveTask() {
        mSaveHandler.removeCallbacks(mSaveRunTask);
    }
}
