/*
 * Drives the race list screen by building two lists from the configured races and the user's
 * locally stored workouts: races that already have finished runs, and races still to run. It
 * starts and stops the location service and caches each GPS status message, so a newly attached
 * view can be given the latest status and both lists at once. Results are also served to a
 * RecyclerView adapter through the DataSource methods. Submission goes through a
 * SubmittedRepository held in a field so onDestroy can cancel it, and every view callback is
 * guarded by isViewSafe because loads and submissions can finish after the view is gone.
 */
package tile.virtualrun.view.home;

import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import pelvirel.app.event.EventConfig;

import arch.android.service.ServiceSubscriber;
import arch.android.service.ServiceSubscriberHandler;
import arch.component.logger.MobileLog;
import arch.mvp.Presenter;
import arch.tracking.core.data.DistanceWorkout;
import arch.tracking.core.data.GpsSignalStatus;
import arch.tracking.core.data.Workout;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;
import arch.tracking.service.WorkoutForegroundService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tile.virtualrun.VirtualRunConfig;
import tile.virtualrun.pojo.Race;
import tile.virtualrun.pojo.UnitConversion;
import tile.virtualrun.program.RunSegmentProgram;
import tile.virtualrun.service.ISubmitService;
import tile.virtualrun.service.SubmittedRepository;
import tile.virtualrun.view.adapter.DataSource;

public class RaceListPresenter extends Presenter<RaceListContract.View> implements RaceListContract.Presenter, DataSource<Race>, ServiceSubscriber {
    private static final String TAG = "RaceListPresenter";

    /**
     * After loadRaceList this holds only races with finished workout runs; after
     * loadAllRaceResultsList it holds every configured race with results merged in. The adapter
     * reads this same list through getItemList and getItem.
     */
    private List<Race> mRaceResultsList = new ArrayList<>();
    /**
     * Configured races not found in the results list; rebuilt on each loadRaceList.
     */
    private List<Race> mRaceList = new ArrayList<>();
    /**
     * Set only by startRace and never cleared in this class, so once a race has started
     * cancelWorkout no longer stops the location service.
     */
    private boolean mStartWorkoutRun = false;
    /**
     * Handed to the location service in preStartWorkout so that service messages reach this
     * subscriber's onServiceMessage.
     */
    private ServiceSubscriberHandler mServiceSubscriberHandler = new ServiceSubscriberHandler(this);
    /**
     * Holds the submission in progress so onDestroy can cancel it; each submitAllResults call
     * replaces it.
     */
    private SubmittedRepository mSubmittedRepository;
    /**
     * Starts at Searching so a view attached before the first GPS message still gets a status.
     * Each service message overwrites it.
     */
    private int mGpsSignalStatus = GpsSignalStatus.Searching;

    @Override
    protected void onCreated() {

    }

    @Override
    protected void onViewSafe() {
        // Replays the cached state to a newly attached view in a fixed order: GPS status first,
        // then races to run, then races with results.
        getView().onGpsSignalStatus(mGpsSignalStatus);
        getView().onRacesLoaded(mRaceList);
        getView().onRaceResultsLoaded(mRaceResultsList);
    }

    @Override
    protected void onDestroy() {
        // Cancels any submission still running and drops the reference, so its callback is not
        // kept alive by this presenter.
        if (mSubmittedRepository != null) {
            mSubmittedRepository.cancel();
        }
        mSubmittedRepository = null;
    }

    @Override
    public void submitAllResults() {
        // The session user id is used as the participant for the whole batch, not each race's own
        // participant id.
        String participantId = EventConfig.getDefaultConfig().getUserSession().getUserId();

        mSubmittedRepository = new SubmittedRepository();
        mSubmittedRepository.setSubmitted(getContext(), mRaceResultsList, participantId, new ISubmitService.Callback() {
            @Override
            public void onCallback(boolean isSuccess) {
                // Local submitted flags change only on success, but the view is told the outcome
                // either way.
                if (isSuccess) {
                    flagAllResultsSubmitted();
                }

                // presenter or view maybe destroyed between calls;
                if (isViewSafe()) {
                    getView().onAllResultsSubmittedCallback(isSuccess);
                }
            }

            @Override
            public void onCallbackError(String msg) {
                if (isViewSafe()) {
                    getView().onAllResultsSubmittedError(msg);
                }
            }
        });
    }

    /**
     * flag all results have been submitted
     */
    private void flagAllResultsSubmitted() {
        // Marks only races that have at least one run and a run object; races already marked and
        // races without runs are left as they are. For example a race with getRuns() of 0 stays
        // unsubmitted.
        for (Race run : mRaceResultsList) {
            if (run.getRuns() > 0 && run.getRun() != null && !run.isSubmitted()) {
                run.setSubmitted(true);
            }
        }
    }

    @Override
    public void preStartWorkout() {
        if (getContext() != null) {
            Log.v(TAG, "preStartWorkout");
            // Starts the location service with the subscriber handler and the current language
            // locale, so GPS status messages start arriving at onServiceMessage.
            WorkoutForegroundService.cmdStartLocationService(getContext(), mServiceSubscriberHandler, UnitConversion.getLanguageLocale());
        } else {
            Log.e(TAG, "Null context.");
        }
    }

    @Override
    public void cancelWorkout() {
        // Stops the service only while no race has been started, so leaving the screen after
        // startRace keeps location tracking running for the workout.
        if (!mStartWorkoutRun) {
            Log.v(TAG, "cancelWorkout");
            cmdStopBackgroundService();
        }
    }

    @Override
    public void loadRaceList() {
        final VirtualRunConfig eventConfig = VirtualRunConfig.getDefault();
        // Races come from the default VirtualRunConfig each time; nothing is cached between calls
        // except the two lists.
        final List<Race> raceList = eventConfig.loadRaceList();

        if (raceList != null && !raceList.isEmpty()) {
            // Rebuilds mRaceResultsList from stored workouts first, because the split below needs
            // it.
            loadRaceWithResults(raceList);

            /**
             * Removed race list if the race had completed
             */
            mRaceList.clear();

            // Splits the configured races: any race contained in the results list is left out.
            // Results are new Race objects built by transfer, so membership depends on how
            // Race.equals compares them with configured ones. Example: config A, B, C with
            // finished runs only for B gives results [B] and races [A, C] when equals matches
            // them.
            if (!mRaceResultsList.isEmpty()) {
                for (Race run : raceList) {
                    if (!mRaceResultsList.contains(run)) {
                        mRaceList.add(run);
                    }
                }
            } else {
                mRaceList.addAll(raceList);
            }
        } else {
            // A null or empty configuration empties both lists, so the view is shown empty lists.
            mRaceResultsList.clear();
            mRaceList.clear();
        }

        // presenter or view maybe destroyed between calls;
        if (isViewSafe()) {
            getView().onRacesLoaded(mRaceList);
            getView().onRaceResultsLoaded(mRaceResultsList);
        }
    }

    /**
     * Loads all races, merging in local results and submission state.
     */
    @Override
    public void loadAllRaceResultsList() {
        // Unlike loadRaceList, this leaves every configured race in mRaceResultsList and copies
        // stored results onto them, so the adapter can show all race cards.
        final VirtualRunConfig eventConfig = VirtualRunConfig.getDefault();
        final List<Race> raceList = eventConfig.loadRaceList();
        String participantId;

        // With no configured races neither list is touched, yet the view is still told the load
        // finished.
        if (raceList != null && !raceList.isEmpty()) {
            loadRaceWithResults(raceList);

            participantId = EventConfig.getDefaultConfig().getUserSession().getUserId();

            final boolean anyRaceHasResults = (mRaceResultsList != null && !mRaceResultsList.isEmpty());
            final String eventName = "LocalRaceList";

            MobileLog.logEvent(RaceListPresenter.class, eventName, "Any race has results? " + anyRaceHasResults);

            if (anyRaceHasResults) {
                // Indexes results by category; if two results share a category the later one wins.
                final HashMap<String, Race> categoryRuns = new HashMap<>();

                for (Race runner : mRaceResultsList) {
                    categoryRuns.put(runner.getCategory(), runner);
                }

                mRaceResultsList.clear();
                // Example: config [A, B] and results [B' with 2 runs] give [A, B] where B takes
                // B's duration, run count and first run, and each race's submitted flag is
                // reloaded from the repository.
                for (Race raceRun : raceList) {
                    Race workoutRunner = categoryRuns.get(raceRun.getCategory());

                    if (workoutRunner != null) {
                        raceRun.setDuration(workoutRunner.getDuration());
                        raceRun.setRuns(workoutRunner.getRuns());
                        raceRun.setRun(workoutRunner.getRun());
                    }

                    boolean anySubmitted = SubmittedRepository.loadSubmitted(getContext(), raceRun, participantId);
                    raceRun.setSubmitted(anySubmitted);

                    mRaceResultsList.add(raceRun);
                }
            } else {
                // With no stored results the configured races are added unchanged, and their
                // submitted flags are not reloaded.
                mRaceResultsList.addAll(raceList);
            }
        }

        // presenter or view maybe destroyed between calls;
        if (isViewSafe()) {
            getView().onAllRaceResultsLoaded();
        }
    }

    /**
     * Rebuilds mRaceResultsList from workouts stored for the current event id and user. Workouts
     * with no finished run are skipped, and each remaining one becomes a Race with its submitted
     * flag read from the repository.
     */
    private void loadRaceWithResults(final List<Race> raceList) {
        final long eventId = EventConfig.getDefaultConfig().getEventId();
        final String userId = EventConfig.getDefaultConfig().getUserSession().getUserId();

        mRaceResultsList.clear();
        final List<Workout> workouts = WorkoutFactory.loadWorkouts(String.valueOf(eventId), userId);

        HashMap<String/*raceCategory*/, String/*participantId*/> raceIdParticipantIdMap = pickCategoryParticipantMap(raceList);
        for (Workout workout : workouts) {
            if (!workout.hasAnyRunsFinished()) {
                continue;
            }

            final String category = workout.getName();
            final int runs = workout.getWorkoutRuns().size();
            MobileLog.logEvent(RaceListPresenter.class, "LoadRaceWithResults", "results, workout: " + category + ", runs: " + runs);

            // Works only because startRace names each workout after the race category; a workout
            // whose name matches no configured category gets a null participant id.
            String raceParticipantId = raceIdParticipantIdMap.get(workout.getName());
            Race run = transfer(workout, eventId, raceParticipantId);

            boolean anySubmitted = SubmittedRepository.loadSubmitted(getContext(), workout, userId, raceParticipantId);
            run.setSubmitted(anySubmitted);

            mRaceResultsList.add(run);
        }
    }

    /**
     * Build event category and participant Id map
     *
     */
    private HashMap<String/*raceCategory*/, String/*participantId*/> pickCategoryParticipantMap(List<Race> raceList) {
        // Maps each configured category to its participant id; a repeated category keeps the last
        // race's id.
        HashMap<String, String> categoryParticipantIdMap = new HashMap<>();

        if (raceList != null && !raceList.isEmpty()) {
            for (Race raceRun : raceList) {
                categoryParticipantIdMap.put(raceRun.getCategory(), raceRun.getParticipantId());
            }
        }

        return categoryParticipantIdMap;
    }

    /**
     * Copies event, category and goal distance from the workout. From the run list it takes the
     * count, the last run's duration and the first run as the Race's run. Example: runs [r0, r1,
     * r2] give runs 3, r2's duration and run r0.
     */
    private static Race transfer(@NonNull Workout workout, long eventId, String participantId) {
        Race raceRun = new Race();
        raceRun.setParticipantId(participantId);
        raceRun.setCategory(workout.getName());
        raceRun.setEventId(eventId);
        raceRun.setDistance(workout.getGoalValue());

        final List<WorkoutRun> runs = workout.getWorkoutRuns();
        if (!runs.isEmpty()) {
            raceRun.setDuration(runs.get(runs.size() - 1).getDuration());
            raceRun.setRuns(runs.size());
            raceRun.setRun(runs.get(0));
        }

        return raceRun;
    }

    @Override
    public void startRace(Race race) {
        // Set before anything else so a cancelWorkout that follows will not stop the location
        // service.
        mStartWorkoutRun = true;
        final String participantId = EventConfig.getDefaultConfig().getUserSession().getUserId();
        // The workout name is the race category and its id is the event id as a string, the same
        // keys loadRaceWithResults later uses to match stored workouts back to races.
        Workout workout = new DistanceWorkout(String.valueOf(race.getEventId()), race.getCategory(), race.getDistance());
        final RunSegmentProgram program = RunSegmentProgram.createInstance(race.getDistance());
        workout.setRunProgram(program);

        // presenter or view maybe destroyed between calls;
        if (isViewSafe()) {
            getView().onStartRace(workout, participantId);
        }
    }

    @Override
    public List<Race> getItemList() {
        // Returns the live list, so any later load changes what the adapter shows.
        return mRaceResultsList;
    }

    @Override
    public Race getItem(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside the list.
        return mRaceResultsList == null ? null : mRaceResultsList.get(position);
    }

    @Override
    public void onServiceMessage(Message msg) {
        // Only GPS signal messages are handled; every other message type is ignored.
        final int wordAction = msg.what;
        switch (wordAction) {
            // GPS signal status update
            case WorkoutForegroundService.MessageType.GPS_SIGNAL:
                // arg1 carries the status; it is cached first so onViewSafe can replay it even
                // when no view is attached.
                mGpsSignalStatus = msg.arg1;
                if (isViewSafe()) {
                    getView().onGpsSignalStatus(mGpsSignalStatus);
                }
                break;
        }
    }

    /**
     * With no context it only logs an error and the service keeps running.
     */
    private void cmdStopBackgroundService() {
        if (getContext() != null) {
            WorkoutForegroundService.cmdStopLocationService(getContext());
        } else {
            MobileLog.e(RaceListPresenter.class, "Null context.");
        }
    }
}
