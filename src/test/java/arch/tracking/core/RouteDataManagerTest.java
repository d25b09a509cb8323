/*
 * Checks how RouteDataManager turns location fixes into a run's distance, pace and duration, and
 * that its route file gives back the same distance. setUp builds, starts and saves a 5000 m run,
 * so the manager and WorkoutFactory.loadWorkoutRun work on the same stored record. All fixes lie
 * on one meridian, so distances are plain northward offsets, and the run time the assertions check
 * comes from the second onLocation argument in milliseconds.
 */
package arch.tracking.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Looper;

import arch.tracking.TrackingCore;
import arch.tracking.core.data.DistanceWorkout;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteDataManagerTest {
    /**
     * Metres per degree of latitude on a sphere of mean Earth radius, so 10 m north is about
     * 0.0000899 degrees.
     */
    private static final double METERS_PER_DEGREE_LAT = 111195;

    private Application mApp;
    private WorkoutRun mRun;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TrackingCore.init(mApp, null);
        mRun = new WorkoutRun(new DistanceWorkout("7", "5 Kilometers", 5000));
        mRun.setUserId("u1");
        mRun.setParticipantId("p1");
        mRun.setDate(new Date(1600000000000L));
        mRun.start(null);
        WorkoutFactory.saveWorkoutRun(mRun);
    }

    /**
     * A fix the given metres north of the start.
     */
    private static Location fix(double northMeters, float accuracy, Float speed) {
        Location location = new Location("gps");
        location.setLatitude(47.0 + northMeters / METERS_PER_DEGREE_LAT);
        location.setLongitude(8.0);
        location.setAccuracy(accuracy);
        if (speed != null) {
            location.setSpeed(speed);
        }
        // Every fix has the same wall time; the times that matter come from the onLocation
        // arguments and, in the second test, from the elapsed realtime.
        location.setTime(1600000000000L);
        return location;
    }

    @Test
    public void distanceAndPaceCountAccurateFixesAndSkipThePauseGap() {
        RouteDataManager route = new RouteDataManager(mRun);

        route.onLocation(fix(0, 5, 4f), 1000, 2, 35, 0);
        // Pace is seconds per metre: 4 m/s gives 0.25.
        assertEquals(0.25, mRun.getInstantPace(), 1e-9);
        route.onLocation(fix(10, 5, 4f), 4000, 2, 35, 0);
        // Too inaccurate, or without a speed: written to the route but not counted.
        route.onLocation(fix(200, 50, 4f), 5000, 2, 35, 0);
        route.onLocation(fix(30, 5, 4f), 8000, 2, 35, 0);
        route.onLocation(fix(400, 5, null), 9000, 2, 35, 0);
        // Only the fixes at 0, 10 and 30 m count, 10 + 20 = 30 m; the 200 m fix does not become
        // the start of the next step, or the total would be far above 30.
        assertEquals(30, mRun.getDistanceMeters(), 0.1);
        // Average pace is time over distance: 9 s / 30 m = 0.3 s per metre.
        assertEquals(9.0 / 30, mRun.getAvgPace(), 1e-3);
        // The duration is the time of the last fix, 9000 ms, even though that fix added no
        // distance.
        assertEquals(9000, mRun.getDuration());

        // Paused: fixes are written with the pause mark and the way covered meanwhile is not
        // counted.
        route.appendLocationMark(3);
        // The third argument follows the mark appended just before, 3 while paused.
        route.onLocation(fix(1000, 5, 4f), 9000, 3, 35, 0);
        route.appendLocationMark(2);
        route.onLocation(fix(1000, 5, 4f), 12000, 2, 35, 0);
        route.onLocation(fix(1010, 5, 4f), 15000, 2, 35, 0);
        // The jump from 30 m to 1000 m falls in the pause and is skipped; only 1000 to 1010 m
        // adds, so 30 + 10 = 40.
        assertEquals(40, mRun.getDistanceMeters(), 0.1);

        // The run saves itself every 5 seconds while running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(40, WorkoutFactory.loadWorkoutRun(mRun.getId()).getDistanceMeters(), 0.1);
        route.destroy();

        // The route file holds every fix and mark, 40 bytes each, and gives back the same
        // distance.
        route.saveAndCloseRouteFile();
        // Eight fixes and two marks make ten records.
        assertEquals(10 * 40, mApp.getFileStreamPath(mRun.getRouteFileName()).length());
        WorkoutRun reloaded = WorkoutFactory.loadWorkoutRun(mRun.getId());
        // Zeroing first shows that the 40 m is rebuilt from the route file rather than left over
        // from the saved run.
        reloaded.setDistanceMeters(0);
        reloaded.reloadRunningInfo();
        assertEquals(40, reloaded.getDistanceMeters(), 0.1);
    }

    @Test
    public void fixesWithoutSpeedGetTheirPaceFromWayAndTime() {
        RouteDataManager route = new RouteDataManager(mRun);
        Location first = fix(0, 5, null);
        first.setElapsedRealtimeNanos(10_000_000_000L);
        Location second = fix(10, 5, null);
        second.setElapsedRealtimeNanos(12_000_000_000L);

        route.onLocation(first, 1000, 2, 35, 0);
        // Both the fix nanos and the passed times are 2 s apart, so the expected pace follows from
        // either clock.
        route.onLocation(second, 3000, 2, 35, 0);

        // 10 m in 2 s: 5 m/s, 0.2 s per metre.
        assertEquals(0.2, mRun.getInstantPace(), 1e-3);
        route.destroy();
    }
}
