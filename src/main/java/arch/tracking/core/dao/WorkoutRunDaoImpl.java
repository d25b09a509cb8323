/*
 * Stores, finds and deletes workout runs in the default Realm database. Every method that touches
 * the database opens its own Realm instance and closes it before returning. Reads hand back
 * detached copies with a Workout attached. That Workout is either the caller's own object or one
 * rebuilt through WorkoutFactory from the workout fields kept on the run. Deletes remove each
 * run's route file from app file storage before deleting the records in a transaction, and
 * loadWorkouts groups a user's runs into Workouts by their combined workout fields.
 */
package arch.tracking.core.dao;

import android.content.Context;

import arch.tracking.core.data.RunStatus;
import arch.tracking.core.data.Workout;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class WorkoutRunDaoImpl implements WorkoutRunDao {
    private static final String TAG = WorkoutRunDaoImpl.class.getSimpleName();

    /**
     * Query keys for the run's own properties; each string must match a field name in WorkoutRun
     * exactly, or the query on it fails at run time.
     */
    private static final String FIELD_WORKOUT_RUN_ID = "mId";
    private static final String FIELD_WORKOUT_RUN_DATE = "mDate";
    private static final String FIELD_WORKOUT_RUN_STATUS = "mRunStatus";
    private static final String FIELD_WORKOUT_RUN_USER_ID = "mUserId";
    private static final String FIELD_WORKOUT_RUN_PARTICIPANT_ID = "mParticipantId";

    /**
     * Query keys for the workout data copied onto each run, which let runs be matched to a workout
     * by its fields.
     */
    private static final String FIELD_WORKOUT_ID = "mWorkoutId";
    private static final String FIELD_WORKOUT_NAME = "mWorkoutName";
    private static final String FIELD_WORKOUT_TYPE = "mWorkoutType";
    private static final String FIELD_WORKOUT_GOAL = "mWorkoutGoal";
    private static final String FIELD_WORKOUT_DESCRIPTION = "mWorkoutDescription";

    @Override
    public WorkoutRun getWorkoutRun(int runId) {
        // Returns null when no run has this id; otherwise a detached copy is returned.
        final Realm realm = Realm.getDefaultInstance();
        WorkoutRun workoutRun = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_RUN_ID, runId).findFirst();
        if (workoutRun != null) {
            // The copy is needed because the managed object becomes unusable once realm.close()
            // runs below.
            workoutRun = realm.copyFromRealm(workoutRun);
            // The attached Workout is rebuilt from the workout fields stored on the run, so it is
            // a new object each call.
            Workout workout = WorkoutFactory.createWorkout(workoutRun.getWorkoutId(), workoutRun.getWorkoutName(), workoutRun.getWorkoutDescription(), workoutRun.getWorkoutGoal(), workoutRun.getWorkoutType());
            workoutRun.setWorkout(workout);
        }
        realm.close();
        return workoutRun;
    }

    @Override
    public WorkoutRun loadUnFinishedWorkoutRun(Workout workout) {
        WorkoutRun workoutRun = null;
        final Realm realm = Realm.getDefaultInstance();
        // A run matches only when all of its stored workout fields equal the given workout's
        // fields and its status is RUNNING. Of the matches, the one with the newest date is
        // returned.
        workoutRun = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_ID, workout.getId())
                .equalTo(FIELD_WORKOUT_NAME, workout.getName())
                .equalTo(FIELD_WORKOUT_TYPE, workout.getType())
                .equalTo(FIELD_WORKOUT_GOAL, workout.getGoalValue())
                .equalTo(FIELD_WORKOUT_DESCRIPTION, workout.getDescription())
                .equalTo(FIELD_WORKOUT_RUN_STATUS, RunStatus.RUNNING)
                .sort(FIELD_WORKOUT_RUN_DATE, Sort.DESCENDING).findFirst();
        // Returns null when the workout has no RUNNING run.
        if (workoutRun != null) {
            workoutRun = realm.copyFromRealm(workoutRun);
            // The caller's own Workout instance is attached, not a rebuilt one.
            workoutRun.setWorkout(workout);
        }
        realm.close();
        return workoutRun;
    }

    @Override
    public WorkoutRun loadUnFinishedWorkoutRun(String workoutId, String userId) {
        WorkoutRun workoutRun = null;
        final Realm realm = Realm.getDefaultInstance();
        // Matches on workout id alone, not on name, type, goal or description, and also requires
        // the user id; the newest RUNNING run wins.
        workoutRun = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_ID, workoutId)
                .equalTo(FIELD_WORKOUT_RUN_STATUS, RunStatus.RUNNING)
                .equalTo(FIELD_WORKOUT_RUN_USER_ID, userId)
                .sort(FIELD_WORKOUT_RUN_DATE, Sort.DESCENDING).findFirst();
        if (workoutRun != null) {
            workoutRun = realm.copyFromRealm(workoutRun);
            Workout workout = WorkoutFactory.createWorkout(workoutRun.getWorkoutId(), workoutRun.getWorkoutName(), workoutRun.getWorkoutDescription(), workoutRun.getWorkoutGoal(), workoutRun.getWorkoutType());
            workoutRun.setWorkout(workout);
        }
        realm.close();
        return workoutRun;
    }

    @Override
    public WorkoutRun loadLatestWorkoutRun(Workout workout, String userId) {
        WorkoutRun workoutRun = null;
        final Realm realm = Realm.getDefaultInstance();
        // Unlike loadUnFinishedWorkoutRun there is no status filter, so the newest run of any
        // status for this workout and user is returned, or null.
        workoutRun = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_ID, workout.getId())
                .equalTo(FIELD_WORKOUT_NAME, workout.getName())
                .equalTo(FIELD_WORKOUT_TYPE, workout.getType())
                .equalTo(FIELD_WORKOUT_GOAL, workout.getGoalValue())
                .equalTo(FIELD_WORKOUT_DESCRIPTION, workout.getDescription())
                .equalTo(FIELD_WORKOUT_RUN_USER_ID, userId)
                .sort(FIELD_WORKOUT_RUN_DATE, Sort.DESCENDING).findFirst();
        if (workoutRun != null) {
            workoutRun = realm.copyFromRealm(workoutRun);
            workoutRun.setWorkout(workout);
        }
        realm.close();
        return workoutRun;
    }

    @Override
    public List<WorkoutRun> loadWorkoutRuns(Workout workout) {
        RealmResults<WorkoutRun> runs = null;
        final Realm realm = Realm.getDefaultInstance();

        // No sort is applied, so the list keeps the query's result order; no match gives an empty
        // list.
        runs = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_ID, workout.getId())
                .equalTo(FIELD_WORKOUT_NAME, workout.getName())
                .equalTo(FIELD_WORKOUT_TYPE, workout.getType())
                .equalTo(FIELD_WORKOUT_GOAL, workout.getGoalValue())
                .equalTo(FIELD_WORKOUT_DESCRIPTION, workout.getDescription())
                .findAll();

        List<WorkoutRun> workoutRuns = new ArrayList<>();
        if (runs != null) {
            for (WorkoutRun workoutRun : runs) {
                // Each result is copied on its own, and every copy is given the same
                // caller-supplied Workout object.
                workoutRun = realm.copyFromRealm(workoutRun);
                workoutRun.setWorkout(workout);
                workoutRuns.add(workoutRun);
            }
        }
        realm.close();
        return workoutRuns;
    }

    @Override
    public List<WorkoutRun> loadWorkoutRuns(String workoutId, String userId) {
        RealmResults<WorkoutRun> runs = null;
        final Realm realm = Realm.getDefaultInstance();

        runs = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_ID, workoutId)
                .equalTo(FIELD_WORKOUT_RUN_USER_ID, userId)
                .findAll();

        List<WorkoutRun> workoutRuns = new ArrayList<>();
        if (runs != null) {
            for (WorkoutRun workoutRun : runs) {
                workoutRun = realm.copyFromRealm(workoutRun);
                // Each run gets its own freshly built Workout, so two runs of the same workout
                // hold separate instances; loadWorkouts relies on this when it merges them.
                Workout workout = WorkoutFactory.createWorkout(workoutRun.getWorkoutId(), workoutRun.getWorkoutName(), workoutRun.getWorkoutDescription(), workoutRun.getWorkoutGoal(), workoutRun.getWorkoutType());
                workoutRun.setWorkout(workout);
                workoutRuns.add(workoutRun);
            }
        }
        realm.close();
        return workoutRuns;
    }

    @Override
    public List<WorkoutRun> loadWorkoutRuns(String workoutId, String userId, String participantId) {
        RealmResults<WorkoutRun> runs = null;
        final Realm realm = Realm.getDefaultInstance();

        // Same as the two-argument version but also restricted to one participant.
        runs = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_ID, workoutId)
                .equalTo(FIELD_WORKOUT_RUN_USER_ID, userId)
                .equalTo(FIELD_WORKOUT_RUN_PARTICIPANT_ID, participantId)
                .findAll();

        List<WorkoutRun> workoutRuns = new ArrayList<>();
        if (runs != null) {
            for (WorkoutRun workoutRun : runs) {
                workoutRun = realm.copyFromRealm(workoutRun);
                Workout workout = WorkoutFactory.createWorkout(workoutRun.getWorkoutId(), workoutRun.getWorkoutName(), workoutRun.getWorkoutDescription(), workoutRun.getWorkoutGoal(), workoutRun.getWorkoutType());
                workoutRun.setWorkout(workout);
                workoutRuns.add(workoutRun);
            }
        }
        realm.close();
        return workoutRuns;
    }

    @Override
    public int deleteWorkoutRunExcludeRun(final Context context, String workoutId, String userId, String participantId) {
        final Realm realm = Realm.getDefaultInstance();
        // Keeps only one run for this workout, user and participant and deletes the rest,
        // returning the kept run's id, or 0 when there are none.
        RealmResults<WorkoutRun> runs = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_ID, workoutId)
                .equalTo(FIELD_WORKOUT_RUN_USER_ID, userId)
                .equalTo(FIELD_WORKOUT_RUN_PARTICIPANT_ID, participantId)
                .findAll();
        int runId = 0;
        if (!runs.isEmpty()) {
            // The kept run is the last one in the unsorted result order. For example, with results
            // ids 3, 5, 8 it returns 8 and deletes 3 and 5 along with their route files.
            runId = runs.get(runs.size() - 1).getId();
            // With a single run there is nothing else to delete, so the helper is not called.
            if (runs.size() > 1) {
                deleteWorkoutRunsExcludeRunId(context, workoutId, userId, participantId, runId);
            }
        }
        realm.close();
        return runId;
    }

    /**
     * Re-queries the same workout, user and participant with the kept id excluded, then deletes
     * those runs and their route files.
     */
    private void deleteWorkoutRunsExcludeRunId(final Context context, String workoutId, String userId, String participantId, int runId) {
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<WorkoutRun> runs = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_ID, workoutId)
                .equalTo(FIELD_WORKOUT_RUN_USER_ID, userId)
                .equalTo(FIELD_WORKOUT_RUN_PARTICIPANT_ID, participantId)
                .notEqualTo(FIELD_WORKOUT_RUN_ID, runId)
                .findAll();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // With a null context neither the files nor the records are deleted. Here the
                // files are removed inside the transaction, unlike the public delete methods.
                if (context != null) {
                    for (int i = 0; i < runs.size(); i++) {
                        WorkoutRun run = runs.get(i);
                        //delete the route file of the run
                        deleteRunFile(context, run.getRouteFileName());
                    }
                    runs.deleteAllFromRealm();
                }
            }
        });
        realm.close();
    }

    @Override
    public void saveWorkoutRun(final WorkoutRun workoutRun) {
        final Realm realm = Realm.getDefaultInstance();
        try {
            // A run without an id gets the current maximum id plus one. For example, if the
            // largest stored id is 4 it gets 5, and an empty table (max returns null) gives 1.
            if (workoutRun.getId() == null) {
                Number number = realm.where(WorkoutRun.class).max(FIELD_WORKOUT_RUN_ID);
                int runId = number == null ? 1 : number.intValue() + 1;
                // The id is set on the caller's object, so the caller sees the assigned id after
                // saving.
                workoutRun.setId(runId);
            }
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // insertOrUpdate replaces a stored run with the same id or inserts a new one;
                    // the caller's object itself stays unmanaged.
                    realm.insertOrUpdate(workoutRun);
                }
            });
        } finally {
            realm.close();
        }
    }

    @Override
    public void deleteWorkoutRun(final Context context, WorkoutRun workoutRun) {
        final Realm realm = Realm.getDefaultInstance();
        // findAll is used so that every record with this id is deleted. Route files go first,
        // while the runs are still readable.
        final RealmResults<WorkoutRun> runs = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_RUN_ID, workoutRun.getId()).findAll();
        if (!runs.isEmpty()) {
            for (WorkoutRun run : runs) {
                //delete the route file of the run
                deleteRunFile(context, run.getRouteFileName());
            }
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    runs.deleteAllFromRealm();
                }
            });
        }
        realm.close();
    }

    @Override
    public void deleteWorkoutRun(final Context context, int runId) {
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<WorkoutRun> runs = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_RUN_ID, runId).findAll();
        if (!runs.isEmpty()) {
            for (WorkoutRun run : runs) {
                //delete the route file of the run
                deleteRunFile(context, run.getRouteFileName());
            }
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    runs.deleteAllFromRealm();
                }
            });
        }
        realm.close();
    }

    @Override
    public void deleteWorkoutRuns(final Context context, String workoutId, String userId, String participantId, int... runStatuses) {
        final Realm realm = Realm.getDefaultInstance();
        // The status conditions are wrapped in a group so the ORs between them don't bind to the
        // id conditions before them.
        RealmQuery<WorkoutRun> query = realm.where(WorkoutRun.class)
                .equalTo(FIELD_WORKOUT_ID, workoutId)
                .equalTo(FIELD_WORKOUT_RUN_USER_ID, userId)
                .equalTo(FIELD_WORKOUT_RUN_PARTICIPANT_ID, participantId)
                .beginGroup();
        // For example, statuses RUNNING and COMPLETED build the group (status == RUNNING or status
        // == COMPLETED), so only runs in one of those states are deleted.
        for (int i = 0; i < runStatuses.length; i++) {
            int runStatus = runStatuses[i];
            query = query.equalTo(FIELD_WORKOUT_RUN_STATUS, runStatus);
            // or() is only added between conditions, never after the last one.
            if (i < runStatuses.length - 1) {
                query = query.or();
            }
        }
        query.endGroup();
        final RealmResults<WorkoutRun> runs = query.findAll();
        if (!runs.isEmpty()) {
            for (WorkoutRun run : runs) {
                //delete the route file of the run
                deleteRunFile(context, run.getRouteFileName());
            }
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    runs.deleteAllFromRealm();
                }
            });
        }
        realm.close();
    }

    @Override
    public void deleteWorkoutRuns(final Context context, String workoutId, String userId, String participantId) {
        final Realm realm = Realm.getDefaultInstance();
        // Deletes every run of this workout, user and participant whatever its status, along with
        // the route files.
        final RealmResults<WorkoutRun> runs = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_ID, workoutId)
                .equalTo(FIELD_WORKOUT_RUN_USER_ID, userId)
                .equalTo(FIELD_WORKOUT_RUN_PARTICIPANT_ID, participantId)
                .findAll();
        if (!runs.isEmpty()) {
            for (WorkoutRun run : runs) {
                //delete the route file of the run
                deleteRunFile(context, run.getRouteFileName());
            }
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    runs.deleteAllFromRealm();
                }
            });
        }
        realm.close();
    }

    @Override
    public List<Workout> loadWorkouts(String workoutId, String userId) {
        // Because every run shares the workout id, Workouts here differ only in name, goal, type
        // or description. For example, three runs where two share all fields give two Workouts,
        // the first holding two runs.
        List<WorkoutRun> workoutRuns = loadWorkoutRuns(workoutId, userId);
        HashMap<String, Workout> workoutMap = new HashMap<>();
        List<Workout> workouts = new ArrayList<>();
        for (WorkoutRun run : workoutRuns) {
            Workout workout = run.getWorkout();
            String key = getWorkoutKey(workout);
            // The first run with a new key supplies the Workout for that group, and the output
            // order follows first appearance.
            if (!workoutMap.containsKey(key)) {
                workoutMap.put(key, workout);
                workouts.add(workout);
            }
            // Looking up the stored Workout means every run, the first included, is added to the
            // group's single Workout and not to its own rebuilt copy.
            workout = workoutMap.get(key);
            if (workout != null) {
                workout.getWorkoutRuns().add(run);
            }
        }
        return workouts;
    }

    @Override
    public void completeWorkoutRun(int runId) {
        final Realm realm = Realm.getDefaultInstance();
        // The managed object is changed in place, with no copy, so the status change is saved. If
        // several runs share the id, the newest by date is chosen.
        final WorkoutRun workoutRun = realm.where(WorkoutRun.class).equalTo(FIELD_WORKOUT_RUN_ID, runId).sort(FIELD_WORKOUT_RUN_DATE, Sort.DESCENDING).findFirst();
        // An unknown id does nothing.
        if (workoutRun != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    workoutRun.setRunStatus(RunStatus.COMPLETED);
                }
            });
        }
        realm.close();
    }

    private String getWorkoutKey(Workout workout) {
        // Joins the fields with "-" into one key; runs agree on a key only when all five fields
        // match.
        return workout.getId() + "-" + workout.getName() + "-" + workout.getGoalValue() + "-" + workout.getType() + "-" + workout.getDescription();
    }

    private void deleteRunFile(Context context, String fileName) {
        // getFileStreamPath resolves the name inside the app's private files directory. A missing
        // file is skipped, and the result of delete is not checked.
        File file = context.getFileStreamPath(fileName);
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
