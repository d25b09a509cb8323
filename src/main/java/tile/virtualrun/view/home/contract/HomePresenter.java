/*
 * Drives the home screen: it starts or stops the workout location service, loads the configured
 * races and pairs each with a finished stored run, starts a distance workout for a chosen race and
 * submits a race's result. GPS status arrives as service messages through the subscriber handler
 * and is cached. The sorted race list is cached too, so onViewSafe can replay both to a view that
 * attaches later. The mStartWorkoutRun flag, set by startRace, keeps cancelWorkout from stopping
 * the service. onDestroy cancels and drops the submit repository, so submitResults must not be
 * called after it.
 */
package tile.virtualrun.view.home.contract;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import pelvirel.app.event.EventConfig;

import arch.android.service.ServiceSubscriber;
import arch.android.service.ServiceSubscriberHandler;
import arch.component.logger.MobileLog;
import arch.mvp.Presenter;
import arch.tracking.TrackingCore;
import arch.tracking.core.data.DistanceWorkout;
import arch.tracking.core.data.GpsSignalStatus;
import arch.tracking.core.data.RunStatus;
import arch.tracking.core.data.Workout;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;
import arch.tracking.service.WorkoutForegroundService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tile.virtualrun.VirtualRunConfig;
import tile.virtualrun.VirtualRunTile;
import tile.virtualrun.pojo.Race;
import tile.virtualrun.pojo.UnitConversion;
import tile.virtualrun.program.RunSegmentProgram;
import tile.virtualrun.service.ISubmitService;
import tile.virtualrun.service.SubmittedRepository;

public class HomePresenter extends Presenter<HomeContract.View> implements HomeContract.Presenter, ServiceSubscriber {
    private static final Class<HomePresenter> TAG = HomePresenter.class;

    /**
     * Races shown on screen, cleared and refilled in place by loadRaceList; the same list instance
     * is passed to the view each time.
     */
    private List<Race> mRaceResultsList = new ArrayList<>();
    /**
     * Set by startRace and never cleared here; while true, cancelWorkout leaves the location
     * service running.
     */
    private boolean mStartWorkoutRun = false;
    /**
     * Handler given to the location service in preStartWorkout, built with this presenter as the
     * ServiceSubscriber that receives the service's messages.
     */
    private ServiceSubscriberHandler mServiceSubscriberHandler = new ServiceSubscriberHandler(this);
    /**
     * Last known GPS status, replayed to a view that attaches later; it starts at Searching until
     * the service reports.
     */
    private int mGpsSignalStatus = GpsSignalStatus.Searching;

    private SubmittedRepository mSubmittedRepository = new SubmittedRepository();

    @Override
    public void onServiceMessage(Message msg) {
        switch (msg.what) {
            // GPS location status update
            case WorkoutForegroundService.MessageType.GPS_SIGNAL:
                // arg1 carries the status code; it is stored even with no view attached, so
                // onViewSafe can replay it.
                mGpsSignalStatus = msg.arg1;
                if (isViewSafe()) {
                    getView().onGpsSignalStatus(mGpsSignalStatus);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewSafe() {
        // Replays cached state: the last GPS status and the last loaded race list, which stays
        // empty until loadRaceList runs.
        getView().onGpsSignalStatus(mGpsSignalStatus);
        getView().onRacesLoaded(mRaceResultsList);
    }

    @Override
    protected void onDestroy() {
        // Cancels the repository's pending work, then drops it; submitResults uses it directly, so
        // it must not run after destroy.
        if (mSubmittedRepository != null) {
            mSubmittedRepository.cancel();
        }
        mSubmittedRepository = null;
    }

    @Override
    protected void onCreated() {

    }

    @Override
    public void preStartWorkout() {
        // Falls back to the TrackingCore context when the presenter has none, so the service is
        // started either way.
        if (getContext() != null) {
            MobileLog.i(TAG, "preStartWorkout");
            WorkoutForegroundService.cmdStartLocationService(getContext(), mServiceSubscriberHandler, UnitConversion.getLanguageLocale());
        } else {
            MobileLog.e(TAG, "Null context.");
            WorkoutForegroundService.cmdStartLocationService(TrackingCore.getContext(), mServiceSubscriberHandler, UnitConversion.getLanguageLocale());
        }
    }

    @Override
    public void cancelWorkout() {
        // Once a race has started, the location service is left running for the workout; so is a
        // run the service already had when this screen opened.
        if (!mStartWorkoutRun && !hasLiveRun()) {
            MobileLog.i(TAG, "cancelWorkout");
            cmdStopBackgroundService();
        }
    }

    /** Whether the workout service has a run of the event's user. */
    public static boolean hasLiveRun() {
        // An unfinished run id of 0 means no run; the user id is null when the config has no user.
        EventConfig config = EventConfig.getDefaultConfig();
        String userId = config.hasUser() ? config.getUserSession().getUserId() : null;
        return 0 != VirtualRunTile.getUnfinishedRunId(String.valueOf(config.getEventId()), userId);
    }

    @Override
    public void restartWorkout() {

    }

    @Override
    public void submitResults(Race race) {
        // Callbacks check isViewSafe, since the view may be detached when the result arrives.
        mSubmittedRepository.setSubmitted(getSecondContext(), race.getRun(), race, new ISubmitService.Callback() {
            @Override
            public void onCallback(boolean submitted) {
                MobileLog.d(TAG, "submit results: " + submitted);
                // The flag is stored on the race before the view hears of it; a rejected
                // submission reports the fixed text "Server Error", while onCallbackError passes
                // the service's own message through.
                race.setSubmitted(submitted);
                if (isViewSafe()) {
                    getView().onRaceResultsSubmittedCallback(race.getRun().getId(), submitted ? null : "Server Error");
                }
            }

            @Override
            public void onCallbackError(String msg) {
                MobileLog.e(TAG, "submit results error: " + msg);
                if (isViewSafe()) {
                    getView().onRaceResultsSubmittedCallback(race.getRun().getId(), msg);
                }
            }
        });
    }

    @Override
    public void loadRaceList() {
        // A null or empty config list clears the cached races; otherwise the list is merged with
        // stored runs and sorted.
        List<Race> list = VirtualRunConfig.getDefault().loadRaceList();

        // load previous race results from db.
        if (list == null || list.isEmpty()) {
            mRaceResultsList.clear();
        } else {
            long eventId = EventConfig.getDefaultConfig().getEventId();
            // Requires a user session: getUserSession is called without the hasUser check that
            // hasLiveRun makes.
            String userId = EventConfig.getDefaultConfig().getUserSession().getUserId();
            List<Race> newRaceList = loadRaceResults(list, eventId, userId);
            // Clearing and refilling keeps the list instance that the view was already given.
            mRaceResultsList.clear();
            mRaceResultsList.addAll(newRaceList);
        }

        if (isViewSafe()) {
            getView().onRacesLoaded(mRaceResultsList);
        }
    }

    /**
     * Attaches to each race the stopped or completed stored run with the same participant id, plus
     * that run's submitted flag, then returns all races sorted; the returned list is new, but the
     * Race objects in it are the caller's, mutated.
     */
    private List<Race> loadRaceResults(List<Race> raceList, long eventId, String userId) {
        List<WorkoutRun> workoutRunList = WorkoutFactory.loadWorkoutRuns(String.valueOf(eventId), userId);

        Map<String, WorkoutRun> workoutRunMap = new HashMap<>();
        List<String> participantIdList = null;
        for (WorkoutRun workoutRun : workoutRunList) {
            String participantId = workoutRun.getParticipantId();

            // Runs stored without a participant id get the first race's
            // participant id and are saved again.
            if (TextUtils.isEmpty(participantId)) {
                MobileLog.i(TAG, "participantId is null since version 1");
                if (participantIdList == null) {
                    // Built once, only when some run lacks a participant id; raceList is non-empty
                    // here because loadRaceList only calls this for a non-empty list, so get(0)
                    // has an element.
                    participantIdList = getParticipantIdFromRaces(raceList);
                }
                participantId = participantIdList.get(0);
                MobileLog.i(TAG, "callback to save participantId " + participantId + " back");
                workoutRun.setParticipantId(participantId);
                WorkoutFactory.saveWorkoutRun(workoutRun);
            }

            final int status = workoutRun.getRunStatus();
            // Only stopped or completed runs are attached; if several share a participant id, the
            // last one loaded wins.
            if (RunStatus.STOPPED == status || RunStatus.COMPLETED == status) {
                workoutRunMap.put(participantId, workoutRun);
            }
        }

        Context context = getSecondContext();

        List<Race> raceResultList = new ArrayList<>();
        for (Race race : raceList) {
            String participantId = race.getParticipantId();
            WorkoutRun workoutRun = workoutRunMap.get(participantId);
            if (workoutRun != null) {
                race.setRun(workoutRun);
                // Submission state is looked up per workout, user and participant id.
                boolean submitted = SubmittedRepository.loadSubmitted(context, workoutRun.getWorkout(), userId, participantId);
                race.setSubmitted(submitted);
            }
            // Races with no matching run are kept, with their run left unset.
            raceResultList.add(race);
        }

        Collections.sort(raceResultList, new Comparator<Race>() {
            @Override
            public int compare(Race r1, Race r2) {
                WorkoutRun run1 = r1.getRun();
                // Rank key: "1" for no run yet, "2" for a run not submitted, "3" for a submitted
                // run, so unrun races sort first and submitted ones last.
                String race1First = run1 == null ? "1" : (r1.isSubmitted() ? "3" : "2");
                WorkoutRun run2 = r2.getRun();
                String race2First = run2 == null ? "1" : (r2.isSubmitted() ? "3" : "2");

                String category1 = r1.getCategory();
                if (TextUtils.isEmpty(category1)) {
                    category1 = "";
                } else {
                    // Only the text before the first hyphen is kept when that hyphen is neither
                    // first nor last: "10K - Open" becomes "10K", while "-A" or "A-" stays whole
                    // and untrimmed.
                    int index = category1.indexOf("-");
                    if (0 < index && index < category1.length() - 1) {
                        category1 = category1.substring(0, index).trim();
                    }
                }

                String category2 = r2.getCategory();
                if (TextUtils.isEmpty(category2)) {
                    category2 = "";
                } else {
                    int index = category2.indexOf("-");
                    if (0 < index && index < category2.length() - 1) {
                        category2 = category2.substring(0, index).trim();
                    }
                }

                // Ties on rank fall to the category text, then to distance ascending; for example,
                // two unrun "10K" races at 10.0 and 5.0 sort as 5.0, then 10.0.
                int ret = race1First.compareTo(race2First);
                if (ret == 0) {
                    ret = category1.compareTo(category2);
                }
                if (ret == 0) {
                    ret = Double.compare(r1.getDistance(), r2.getDistance());
                }

                return ret;
            }
        });
        return raceResultList;
    }

    /**
     * Collects participant ids in race order, nulls included; loadRaceResults uses only the first.
     */
    public List<String> getParticipantIdFromRaces(List<Race> races){
        List<String> participantIds = new ArrayList<>();
        for (Race race : races) {
            participantIds.add(race.getParticipantId());
        }
        MobileLog.i(TAG, "getParticipantIdFromRaces " + participantIds);
        return participantIds;
    }

    @Override
    public void startRace(Race race) {
        // Set before the view is told, so a later cancelWorkout keeps the location service
        // running.
        mStartWorkoutRun = true;
        String userId = EventConfig.getDefaultConfig().getUserSession().getUserId();
        String eventId = String.valueOf(race.getEventId());
        // Builds a distance workout from the race's event id, category and distance, with a
        // segment program sized to the same distance.
        Workout workout = new DistanceWorkout(eventId, race.getCategory(), race.getDistance());
        workout.setRunProgram(RunSegmentProgram.createInstance(race.getDistance()));
        // With no view attached, the workout is built but not handed on, and the flag stays set.
        if (isViewSafe()) {
            getView().onRaceStarted(workout, userId, race.getParticipantId());
        }
    }

    private void cmdStopBackgroundService() {
        if (getContext() != null) {
            WorkoutForegroundService.cmdStopLocationService(getContext());
        } else {
            WorkoutForegroundService.cmdStopLocationService(TrackingCore.getContext());
        }
    }


    /**
     * Presenter context when present, else the TrackingCore context.
     */
    private Context getSecondContext() {
        Context context = getContext();
        return context == null ? TrackingCore.getContext() : context;
    }
}
