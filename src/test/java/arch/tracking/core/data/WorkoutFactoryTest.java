/*
 * Exercises WorkoutFactory's storage of WorkoutRun records on a fresh Robolectric application,
 * with TrackingCore.init called before each test. Runs are created through saveStartedRun, which
 * gives each one a date a minute after the last, saves it and writes a route file beside it. The
 * tests then check id assignment, updates on re-save, loading as copies, filtering by event, user
 * and participant, and that the delete and keep-latest calls remove the matching route files along
 * with the records.
 */
package arch.tracking.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import arch.tracking.TrackingCore;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkoutFactoryTest {
    private Application mApp;
    /**
     * Epoch milliseconds shared by every saveStartedRun call in one test. The value is incremented
     * before use, so the first run is dated 1600000060000 and the second 1600000120000.
     */
    private long mClock = 1600000000000L;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TrackingCore.init(mApp, null);
    }

    /**
     * A run started and saved as RunManager does, a minute after the previous one so each has its
     * own route file, which is created here.
     */
    private WorkoutRun saveStartedRun(String eventId, String userId, String participantId) throws Exception {
        WorkoutRun run = new WorkoutRun(new DistanceWorkout(eventId, "5 Kilometers", 5000));
        run.setUserId(userId);
        run.setParticipantId(participantId);
        run.setDate(new Date(mClock += 60000));
        run.start(null);
        // The run is saved after start(null), so its stored status is RUNNING until a later save
        // changes it. The first save assigns the id: a fresh store gives 1, then 2.
        WorkoutFactory.saveWorkoutRun(run);
        // Mode 0 is Context.MODE_PRIVATE. The 40 zero bytes give routeFileExists a real file, so
        // later deletions by the factory can be observed.
        try (FileOutputStream out = mApp.openFileOutput(run.getRouteFileName(), 0)) {
            out.write(new byte[40]);
        }
        return run;
    }

    /**
     * Maps runs to their ids in list order, so an assertion on the result checks both which runs
     * were loaded and their order.
     */
    private static List<Integer> ids(List<WorkoutRun> runs) {
        List<Integer> ids = new ArrayList<>();
        for (WorkoutRun run : runs) {
            ids.add(run.getId());
        }
        return ids;
    }

    /**
     * getFileStreamPath resolves the name in the same files directory that openFileOutput wrote
     * to.
     */
    private boolean routeFileExists(WorkoutRun run) {
        return mApp.getFileStreamPath(run.getRouteFileName()).exists();
    }

    @Test
    public void savedRunsGetNextIdsAndLoadAsDetachedCopiesWithTheirWorkout() throws Exception {
        WorkoutRun first = saveStartedRun("7", "u1", "p1");
        WorkoutRun second = saveStartedRun("7", "u1", "p1");
        assertEquals(1, (int) first.getId());
        assertEquals(2, (int) second.getId());

        // Stopping and saving again updates the stored run instead of adding one.
        first.setDistanceMeters(5000.5);
        first.setDuration(1500000);
        first.stop();
        WorkoutFactory.saveWorkoutRun(first);
        // Still two runs for event 7 and user u1, so saving an existing id replaced the record.
        assertEquals(2, WorkoutFactory.loadWorkoutRuns("7", "u1").size());

        WorkoutRun loaded = WorkoutFactory.loadWorkoutRun(1);
        assertEquals(RunStatus.STOPPED, loaded.getRunStatus());
        assertEquals(RunStatus.RUNNING, WorkoutFactory.loadWorkoutRun(2).getRunStatus());
        assertEquals(5000.5, loaded.getDistanceMeters(), 0);
        assertEquals(1500000, loaded.getDuration());
        assertEquals("p1", loaded.getParticipantId());
        assertEquals(first.getDate(), loaded.getDate());
        assertEquals(first.getRouteFileName(), loaded.getRouteFileName());
        // The workout is rebuilt from the stored fields, with its goal.
        assertEquals(new DistanceWorkout("7", "5 Kilometers", 5000), loaded.getWorkout());
        assertTrue(loaded.hasRunFinished());
        assertFalse(WorkoutFactory.loadWorkoutRun(2).hasRunFinished());

        // A loaded run is a copy: changing it stores nothing until it is saved.
        loaded.setDistanceMeters(1);
        assertEquals(5000.5, WorkoutFactory.loadWorkoutRun(1).getDistanceMeters(), 0);
        // An unknown id yields null rather than an exception.
        assertNull(WorkoutFactory.loadWorkoutRun(3));
    }

    @Test
    public void runsLoadByEventUserAndParticipantInSaveOrder() throws Exception {
        saveStartedRun("7", "u1", "p1");
        saveStartedRun("7", "u2", "p1");
        saveStartedRun("8", "u1", "p1");
        saveStartedRun("7", "u1", "p2");
        saveStartedRun("7", "u1", "p1");

        // Saved in order: 1 is (7,u1,p1), 2 is (7,u2,p1), 3 is (8,u1,p1), 4 is (7,u1,p2), 5 is
        // (7,u1,p1). Event 7 with user u1 gives 1, 4 and 5, and adding participant p1 leaves 1 and
        // 5.
        assertEquals(List.of(1, 4, 5), ids(WorkoutFactory.loadWorkoutRuns("7", "u1")));
        assertEquals(List.of(1, 5), ids(WorkoutFactory.loadWorkoutRuns("7", "u1", "p1")));
        assertTrue(WorkoutFactory.loadWorkoutRuns("9", "u1").isEmpty());
    }

    @Test
    public void keepingTheLatestRunDeletesTheParticipantsOtherRunsAndRouteFiles() throws Exception {
        WorkoutRun old1 = saveStartedRun("7", "u1", "p1");
        WorkoutRun old2 = saveStartedRun("7", "u1", "p1");
        WorkoutRun other = saveStartedRun("7", "u1", "p2");
        WorkoutRun latest = saveStartedRun("7", "u1", "p1");

        // The ids are old1=1, old2=2, other=3 and latest=4, and the call returns 4, the id of the
        // run it kept. The other participant's run 3 is untouched.
        assertEquals(4, WorkoutFactory.finishWorkoutOnlyRemainTheLatestRun(mApp, "7", "u1", "p1"));

        assertEquals(List.of(3, 4), ids(WorkoutFactory.loadWorkoutRuns("7", "u1")));
        assertFalse(routeFileExists(old1));
        assertFalse(routeFileExists(old2));
        assertTrue(routeFileExists(other));
        assertTrue(routeFileExists(latest));
        // Nothing stored for the participant: nothing kept.
        assertEquals(0, WorkoutFactory.finishWorkoutOnlyRemainTheLatestRun(mApp, "7", "u1", "p9"));
    }

    @Test
    public void deletingARunRemovesItAndItsRouteFileOnly() throws Exception {
        WorkoutRun aborted = saveStartedRun("7", "u1", "p1");
        WorkoutRun discarded = saveStartedRun("7", "u1", "p1");
        WorkoutRun kept = saveStartedRun("7", "u1", "p1");

        // Abort deletes the running run object; the results screen's Delete goes by id.
        WorkoutFactory.deleteWorkoutRun(mApp, aborted);
        // Unboxing the Integer id selects the int overload, so both delete forms are covered.
        WorkoutFactory.deleteWorkoutRun(mApp, (int) discarded.getId());

        // Only run 3 remains: one run was deleted by object and one by id.
        assertEquals(List.of(3), ids(WorkoutFactory.loadWorkoutRuns("7", "u1")));
        assertFalse(routeFileExists(aborted));
        assertFalse(routeFileExists(discarded));
        assertTrue(routeFileExists(kept));
        // A new run after deletions still gets an id above every stored one.
        assertEquals(4, (int) saveStartedRun("7", "u1", "p1").getId());
    }
}
