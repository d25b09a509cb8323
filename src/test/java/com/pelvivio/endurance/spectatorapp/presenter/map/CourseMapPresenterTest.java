/*
 * Prefetches the KML files of event 3's courses through CourseMapPresenter and follows each
 * course's KmlDownloadQueue status. It then checks what CourseMapManager parses from the saved
 * files. The bound view is a lambda that keeps the latest DownloadResults, and status() reads
 * that. The queue is a single shared instance, so it is emptied by reflection before each test.
 */
package com.pelvivio.endurance.spectatorapp.presenter.map;

import android.location.Location;

import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.CourseMapManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;
import com.pelvivio.endurance.spectatorapp.task.KmlDownloadQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The KML prefetch of event 3's courses from the event server stand-in: the presenter reports each
 * course's status, and a downloaded course leaves its bounds and its lines for the map and the
 * participant tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseMapPresenterTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    /**
     * Latest results reported to the bound view; null until the presenter first reports.
     */
    private KmlDownloadQueue.DownloadResults mResults;

    private KmlDownloadQueue.Status status(ConfigEntity.CourseEntity course) {
        // Returns null before any report instead of failing, so waitFor can poll from the start.
        return mResults == null ? null : mResults.getStatus(course);
    }

    @Before
    public void emptyTheQueue() throws Exception {
        // the download queue is one per process, and earlier test classes leave their downloads
        // in it (a stop lets them wait for the next start), so it starts empty here, as in a
        // fresh process
        Field queue = KmlDownloadQueue.class.getDeclaredField("mTaskQueue");
        // The fields are private, so setAccessible must come before reading; the names mTaskQueue
        // and mTasks must match the queue's fields, or getDeclaredField throws
        // NoSuchFieldException.
        queue.setAccessible(true);
        Object taskQueue = queue.get(KmlDownloadQueue.getDefault());
        Field tasks = taskQueue.getClass().getDeclaredField("mTasks");
        tasks.setAccessible(true);
        ((Collection<?>) tasks.get(taskQueue)).clear();
    }

    @Test
    public void thePrefetchReportsEachCourseAndSavesItsBoundsAndLines() throws Exception {
        // last() blocks until the configuration download finishes, so the courses are stored
        // before loadKmlCourses reads them.
        ConfigurationManager.downloadConfigById(3).toBlocking().last();
        List<ConfigEntity.CourseEntity> courses = ConfigurationManager.loadKmlCourses();
        CourseMapPresenter presenter = new CourseMapPresenter();
        presenter.bindView(results -> mResults = results);
        presenter.loadKmlLayers();
        // Checked right after loadKmlLayers: the first course is already Downloading before its
        // file arrives.
        assertEquals(KmlDownloadQueue.Status.Downloading, status(courses.get(0)));

        EventServerRule.waitFor(() -> status(courses.get(0)) == KmlDownloadQueue.Status.Success
                && status(courses.get(1)) == KmlDownloadQueue.Status.Success);
        assertEquals(KmlDownloadQueue.Status.Success, status(courses.get(1)));

        // every coordinate of both courses (lines of 3 and 2 points, 3 points each), and the marathon's line;
        // the saved file is parsed apart from the download
        EventServerRule.waitFor(() -> CourseMapManager.loadCourseMapBounds().size() == 11
                && CourseMapManager.loadCourseMapLines("42K", "Run").size() == 3);
        assertEquals(11, CourseMapManager.loadCourseMapBounds().size());
        List<Location> line = CourseMapManager.loadCourseMapLines("42K", "Run");
        assertEquals(3, line.size());
        // The third point of the 42K Run line has latitude 37.80, which shows the points keep
        // their file order.
        assertEquals(37.80, line.get(2).getLatitude(), 1e-9);

        // a course whose file the server lacks fails, and only that course is asked again
        ConfigEntity.CourseEntity missing = new ConfigEntity.CourseEntity();
        // Points at the same local server port, at a path the server has no file for.
        missing.setKml("http://127.0.0.1:" + EventServerRule.DEV_PORT + "/course/missing.kml");
        missing.setDistance("10K");
        missing.setSport("Run");
        presenter.retryDownloadKml(missing);
        EventServerRule.waitFor(() -> status(missing) == KmlDownloadQueue.Status.Failed);
        assertEquals(KmlDownloadQueue.Status.Failed, status(missing));
        // The first course stays Success after the retry, so the retry touched only the missing
        // course.
        assertEquals(KmlDownloadQueue.Status.Success, status(courses.get(0)));
        // Called after the last check, so results keep reaching mResults until the test ends.
        presenter.onDestroy();
    }
}
