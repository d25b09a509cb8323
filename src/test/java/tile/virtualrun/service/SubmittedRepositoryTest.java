/*
 * Checks SubmittedRepository against an ISubmitService that records each call and answers only
 * when the test invokes the saved callback. A single run, or a list of race cards, becomes
 * RaceResults sent for the event id set in setUp. A race's submitted flag is stored only once the
 * service reports success. It can be read back by race or by workout, keyed by user and
 * participant. Runs are saved and reloaded through WorkoutFactory, so the tests work on stored
 * copies.
 */
package tile.virtualrun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import arch.tracking.core.data.DistanceWorkout;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelvirel.app.event.EventConfig;

import tile.virtualrun.R;
import tile.virtualrun.VirtualRunTile;
import tile.virtualrun.pojo.Race;

/**
 * Results submit as the run's complete dialog and the race cards drive it: what goes to the
 * submit service and which submitted flags the race list reads afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmittedRepositoryTest {

    /** The app's submit service, answering when the test says. */
    static class Server implements ISubmitService {
        /**
         * These keep only the last call; each new submit replaces them, so the test answers the
         * newest request.
         */
        long mEventId;
        List<RaceResults> mResults;
        Callback mCallback;

        @Override
        public void submitResults(long eventID, List<RaceResults> results, Callback callback) {
            mEventId = eventID;
            mResults = results;
            mCallback = callback;
        }
    }

    /** What the screen is told. */
    static class Answer implements ISubmitService.Callback {
        /**
         * Boxed so that null means no answer has come yet.
         */
        Boolean mSuccess;
        String mError;

        @Override
        public void onCallback(boolean success) {
            mSuccess = success;
        }

        @Override
        public void onCallbackError(String error) {
            mError = error;
        }
    }

    private final Server mServer = new Server();
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Registers the recording server as the tile's submit service, so every submit in these
        // tests reaches it.
        VirtualRunTile.init(mApp, Activity.class, Activity.class, mServer, null);
        // Event 7 matches the races built below and is the id the server must receive.
        EventConfig.getDefaultConfig().setEventId(7);
    }

    /** A finished run as RunManager stores it for the race HomePresenter.startRace builds. */
    private static WorkoutRun finishedRun(String participantId, String category, double meters, long millis) {
        WorkoutRun run = new WorkoutRun(new DistanceWorkout("7", category, meters));
        run.setUserId("u1");
        run.setParticipantId(participantId);
        // The run is started, given its distance and duration, stopped, then saved and reloaded,
        // so the caller gets the stored copy with its id.
        run.start(null);
        run.setDistanceMeters(meters);
        run.setDuration(millis);
        run.stop();
        WorkoutFactory.saveWorkoutRun(run);
        return WorkoutFactory.loadWorkoutRun(run.getId());
    }

    /** The race card of that run, as VirtualRunConfig.loadRaceList builds it. */
    private static Race race(String participantId, String category, double meters) {
        Race race = new Race();
        race.setParticipantId(participantId);
        race.setCategory(category);
        race.setDistance(meters);
        race.setEventId(7);
        return race;
    }

    /** The race card holding its finished run. */
    private static Race raceWithRun(String participantId, String category, double meters, long millis) {
        Race race = race(participantId, category, meters);
        race.setRun(finishedRun(participantId, category, meters, millis));
        return race;
    }

    @Test
    public void submittedRunIsSentInKmPerHourAndFlagsItsRaceCardOnlyWhenAccepted() {
        // 5000 m in 1,800,000 ms: 1800 s is half an hour, so the speed sent is 5 km / 0.5 h = 10
        // km/h.
        WorkoutRun run = finishedRun("p1", "5K", 5000, 1800000);
        Race race = race("p1", "5K", 5000);
        Answer answer = new Answer();

        new SubmittedRepository().setSubmitted(mApp, run, race, answer);

        assertEquals(7, mServer.mEventId);
        assertEquals(1, mServer.mResults.size());
        assertEquals(10.0, mServer.mResults.get(0).getSpeed(), 1e-9);
        assertEquals(1800, mServer.mResults.get(0).getDurationSeconds());
        assertEquals("p1", mServer.mResults.get(0).getParticipantId());
        // Sending alone does not mark the race; the flag waits for the answer.
        assertFalse(SubmittedRepository.loadSubmitted(mApp, race, "u1"));

        // Refused, or not reached: the race stays unsubmitted and the screen gets the error.
        mServer.mCallback.onCallback(false);
        assertEquals(Boolean.FALSE, answer.mSuccess);
        assertFalse(SubmittedRepository.loadSubmitted(mApp, race, "u1"));
        // A fresh submit replaces the server's saved callback, so the error below reaches this new
        // Answer.
        Answer failed = new Answer();
        new SubmittedRepository().setSubmitted(mApp, run, race, failed);
        mServer.mCallback.onCallbackError("Server unreachable");
        assertEquals("Server unreachable", failed.mError);
        assertFalse(SubmittedRepository.loadSubmitted(mApp, race, "u1"));

        new SubmittedRepository().setSubmitted(mApp, run, race, answer);
        mServer.mCallback.onCallback(true);
        assertEquals(Boolean.TRUE, answer.mSuccess);
        // The card (by race) and the stored run (by workout) read the same flag; another
        // participant's is apart.
        assertTrue(SubmittedRepository.loadSubmitted(mApp, race, "u1"));
        // The same flag read through the workout, with user and participant passed separately.
        assertTrue(SubmittedRepository.loadSubmitted(mApp, run.getWorkout(), "u1", "p1"));
        assertFalse(SubmittedRepository.loadSubmitted(mApp, race("p2", "5K", 5000), "u1"));

        // A new run of the race finishes: its results are not submitted yet.
        new SubmittedRepository().setUnSubmitted(mApp, finishedRun("p1", "5K", 5000, 1700000));
        assertFalse(SubmittedRepository.loadSubmitted(mApp, race, "u1"));
    }

    @Test
    public void listSubmitSendsOnlyUnsubmittedResultsAndFlagsEveryRaceWithARun() {
        Race sent = raceWithRun("p1", "5K", 5000, 1800000);
        Race already = raceWithRun("p2", "10K", 10000, 3600000);
        // Flagged on the card already, so its result is left out of the send.
        already.setSubmitted(true);
        // This card has no run, so nothing is sent for it and it is never flagged.
        Race notRun = race("p3", "21K", 21097.5);
        List<Race> races = new ArrayList<>(List.of(sent, already, notRun));
        Answer answer = new Answer();

        // Of the three cards only the first one's result is sent.
        new SubmittedRepository().setSubmitted(mApp, races, "u1", answer);

        assertEquals(1, mServer.mResults.size());
        assertEquals("p1", mServer.mResults.get(0).getParticipantId());
        mServer.mCallback.onCallback(true);
        assertEquals(Boolean.TRUE, answer.mSuccess);
        assertTrue(sent.isSubmitted());
        assertTrue(SubmittedRepository.loadSubmitted(mApp, sent, "u1"));
        // On success every card with a run is stored as submitted, including the one that was left
        // out of the send.
        assertTrue(SubmittedRepository.loadSubmitted(mApp, already, "u1"));
        assertFalse(notRun.isSubmitted());
        assertFalse(SubmittedRepository.loadSubmitted(mApp, notRun, "u1"));

        // Nothing to submit: the screen gets the error text, the server nothing.
        mServer.mResults = null;
        Answer empty = new Answer();
        new SubmittedRepository().setSubmitted(mApp, Collections.<Race>emptyList(), "u1", empty);
        assertEquals(mApp.getString(R.string.vr_run_results_submit_error_null_race), empty.mError);
        assertNull(mServer.mResults);
    }

    @Test
    public void aRefusedListSubmitLeavesEarlierSubmittedRacesSubmitted() {
        Race sent = raceWithRun("p1", "5K", 5000, 1800000);
        Race already = raceWithRun("p2", "10K", 10000, 3600000);
        // Submitting this run alone, and accepting it, stores its flag before the list submit.
        new SubmittedRepository().setSubmitted(mApp, already.getRun(), already, new Answer());
        mServer.mCallback.onCallback(true);
        // The race list reads the flag back as RaceListPresenter does.
        already.setSubmitted(SubmittedRepository.loadSubmitted(mApp, already, "u1"));

        new SubmittedRepository().setSubmitted(mApp, new ArrayList<>(List.of(sent, already)), "u1", new Answer());
        // The list submit is refused: the earlier accepted flag must survive, and the card that
        // was just sent stays unsubmitted.
        mServer.mCallback.onCallback(false);

        assertFalse(SubmittedRepository.loadSubmitted(mApp, sent, "u1"));
        assertTrue(already.isSubmitted());
        assertTrue(SubmittedRepository.loadSubmitted(mApp, already, "u1"));
    }
}
