/*
 * Keeps one process-wide queue that downloads course KML files and tracks the state of each file.
 * A config, a course list or a single course is turned into KmlParam keys by KmlTaskParamBuilder.
 * start(List) then checks each key against DownloadResults and the files directory, marks it
 * Downloading and adds a KmlTask to the Hyena queue. Task outcomes come back through
 * mKmlTaskListener, which records Success or Failed and notifies the tracking listeners. Each
 * notification also stops the queue once no entry is Queued or Downloading, and the next task to
 * be queued starts it again. mDownloadResults is shared by all of these and is replaced on every
 * setConfigEntity call.
 */
package com.pelvivio.endurance.spectatorapp.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import arch.pelvirel.hyena.Hyena;
import arch.pelvirel.hyena.HyenaError;
import arch.pelvirel.hyena.HyenaQueue;
import arch.pelvirel.hyena.HyenaResults;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.event.EventResourceManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ConfigEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KmlDownloadQueue {

    private static final String TAG = "KmlDownloadQueue";

    /**
     * Created in the private constructor with QUEUE_SIZE as its size. It is started and stopped
     * only through start() and stop(), which check mStart so the queue sees one call per change of
     * state.
     */
    private HyenaQueue mTaskQueue;

    private static final int QUEUE_SIZE = 2;

    /**
     * True from the start() call that started the queue until the next stop(). It keeps the queue
     * from being started or stopped twice in a row.
     */
    private boolean mStart;

    /**
     * Null until setConfigEntity runs or start(List) gets a non-empty list, so listeners added
     * before then are notified with null.
     */
    private DownloadResults mDownloadResults;

    /**
     * The instance is built on first use through the holder class LazyLoader, and class
     * initialization builds it only once.
     */
    public static KmlDownloadQueue getDefault() {
        return LazyLoader.SINGLETON;
    }

    private KmlDownloadQueue() {
        mTaskQueue = Hyena.create(QUEUE_SIZE);
    }

    /**
     * A new config drops every recorded status, so files already on disk are checked again and
     * failed or finished ones can be queued anew; a task of the previous config that finishes
     * afterwards records into the new, empty results.
     */
    public void setConfigEntity(ConfigEntity configEntity) {
        mDownloadResults = new DownloadResults();
        List<KmlParam> kmlParams = createKmlParam(configEntity);
        start(kmlParams);
    }

    /**
     * Unlike setConfigEntity, this keeps the recorded statuses, so courses that are already
     * downloading or done are skipped.
     */
    public void setCourses(List<ConfigEntity.CourseEntity> courseEntities) {
        List<KmlParam> kmlParams = createKmlParam(courseEntities);
        start(kmlParams);
    }

    public void addCourse(ConfigEntity.CourseEntity courseEntity) {
        List<KmlParam> kmlParams = createKmlParam(courseEntity);
        start(kmlParams);
    }

    /**
     * Each downloadable key takes one of three paths. With no status and a file on disk, it is
     * marked Success without a download. With any status other than Failed, it is left alone. With
     * no status and no file, or with Failed, a new KmlTask is queued. Keys without a URL become
     * NotAvailable. Example: a key that an earlier task marked Failed is set to Downloading and
     * queued again.
     */
    private void start(List<KmlParam> kmlParams) {
        // An empty or null list returns before any listener is notified.
        if (kmlParams == null || kmlParams.isEmpty()) {
            return;
        }
        if (mDownloadResults == null) {
            mDownloadResults = new DownloadResults();
        }
        for (KmlParam kmlParam : kmlParams) {
            if (kmlParam.canDownload()) {
                Log.w(TAG, "Handle kml " + kmlParam);
                Status kmlStatus = mDownloadResults.getStatus(kmlParam);
                // A file on disk counts as Success only when nothing is recorded yet, so a Failed
                // key is retried even if a file exists.
                if (kmlStatus == null && isKmlFileExists(kmlParam)) {
                    mDownloadResults.updateStatus(kmlParam, Status.Success);
                    continue;
                }
                if (kmlStatus != null && Status.Failed != kmlStatus) {
                    Log.w(TAG, "the kml status in " + kmlStatus.name());
                    continue;
                }
                // Starts the queue, if it is stopped, before the task is added.
                start();
                Log.w(TAG, "We need add the kml download task");
                // Marking the key Downloading before enqueuing keeps a repeated call with the same
                // key from queuing it a second time while it runs.
                mDownloadResults.updateStatus(kmlParam, Status.Downloading);
                KmlTask kmlTask = new KmlTask(kmlParam, mKmlTaskListener);
                mTaskQueue.add(kmlTask);
            } else {
                mDownloadResults.updateStatus(kmlParam, Status.NotAvailable);
                Log.w(TAG, "the kml status in " + Status.NotAvailable.name());
            }
        }
        // Listeners are notified once per call, after every key is handled. If nothing was queued
        // and nothing is running, this also stops the queue.
        notifyTrackingListeners();
    }

    /**
     * Looks for the file in the app's files directory by save name, falling back to the URL's last
     * path segment. Only existence is checked, so an empty file still counts.
     */
    private boolean isKmlFileExists(KmlParam kmlParam) {
        Context applicationContext = EventApp.getApplication();
        String fileName;
        if (kmlParam.getSaveName() != null) {
            fileName = kmlParam.getSaveName();
        } else {
            Uri kmlUrl = kmlParam.getUrl();
            fileName = kmlUrl.getLastPathSegment();
        }
        // A URL with no path segment gives no name, and the file is treated as absent.
        if (fileName == null) {
            return false;
        }
        File kmlFile = new File(applicationContext.getFilesDir() + "/" + fileName);
        return kmlFile.exists();
    }

    /**
     * Maps each KmlParam key, compared by URL and save name, to its latest Status. The same
     * instance is handed to every tracking listener.
     */
    public static class DownloadResults {
        private Map<KmlParam, Status> urlStatusMap = new ArrayMap<>();

        DownloadResults() {
        }

        void updateStatus(KmlParam kmlParam, Status status) {
            urlStatusMap.put(kmlParam, status);
        }

        public Status getStatus(KmlParam kmlParam) {
            return urlStatusMap.get(kmlParam);
        }

        /**
         * Rebuilds a key from the course's distance, sport and kml URL. Returns null when the URL
         * is empty or cannot be parsed, or when nothing is recorded for that key.
         */
        public Status getStatus(ConfigEntity.CourseEntity courseEntity) {
            String saveName = EventResourceManager.getKmlName(courseEntity.getDistance(), courseEntity.getSport());
            String url = courseEntity.getKml();
            Uri kmlUri = getKmlUri(url);
            Status status = null;
            if (kmlUri != null) {
                KmlParam param = KmlTask.getKmlTaskKey(kmlUri, saveName);
                status = urlStatusMap.get(param);
            }
            return status;
        }

        /**
         * True when no entry is Queued or Downloading. An empty map counts as finished.
         */
        boolean isFinished() {
            boolean isFinished = true;
            Set<KmlParam> kmlParams = urlStatusMap.keySet();
            for (KmlParam kmlParam : kmlParams) {
                Status status = urlStatusMap.get(kmlParam);
                if (Status.Downloading == status || Status.Queued == status) {
                    // Not finished
                    isFinished = false;
                }
            }
            return isFinished;
        }

        /**
         * Writes one line per entry with URL, save name and status, skipping entries whose status
         * is null.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("DownloadResults {").append("\n");
            Set<KmlParam> kmlParams = urlStatusMap.keySet();
            if (!urlStatusMap.isEmpty()) {
                for (KmlParam kmlParam : kmlParams) {
                    Status status = urlStatusMap.get(kmlParam);
                    if (status == null) {
                        continue;
                    }
                    sb.append("\t").append(kmlParam.getUrl()).append(" - ")
                            .append(kmlParam.getSaveName()).append(" : ")
                            .append(status.name()).append("\n");
                }
            }
            sb.append("}");
            return sb.toString();
        }
    }

    public enum Status {
        Queued,
        Downloading,
        Success,
        Failed,
        NotAvailable
    }

    private List<KmlParam> createKmlParam(ConfigEntity configEntity) {
        KmlTaskParamBuilder builder = new KmlTaskParamBuilder(configEntity);
        return builder.build();
    }

    private List<KmlParam> createKmlParam(List<ConfigEntity.CourseEntity> courseEntities) {
        KmlTaskParamBuilder builder = new KmlTaskParamBuilder(courseEntities);
        return builder.build();
    }

    private List<KmlParam> createKmlParam(ConfigEntity.CourseEntity courseEntity) {
        KmlTaskParamBuilder builder = new KmlTaskParamBuilder(courseEntity);
        return builder.build();
    }

    /**
     * Holds exactly one of a config, a course list or a single course, chosen by the constructor
     * used. build() turns that source into keys.
     */
    private static class KmlTaskParamBuilder {
        private final ConfigEntity config;

        private final List<ConfigEntity.CourseEntity> courses;

        private final ConfigEntity.CourseEntity courseEntity;

        KmlTaskParamBuilder(ConfigEntity config) {
            this.config = config;
            this.courses = null;
            this.courseEntity = null;
        }

        KmlTaskParamBuilder(List<ConfigEntity.CourseEntity> courses) {
            this.courses = courses;
            this.config = null;
            this.courseEntity = null;
        }

        KmlTaskParamBuilder(ConfigEntity.CourseEntity courseEntity) {
            this.courseEntity = courseEntity;
            this.courses = null;
            this.config = null;
        }

        /**
         * Checks the config first, then the course list. Otherwise the single course is used,
         * wrapped in a one-item list.
         */
        public List<KmlParam> build() {
            if (config != null) {
                return buildConfig(config);
            } else if (courses != null) {
                return buildCourses(courses);
            } else {
                KmlParam param = buildCourse(courseEntity);
                List<KmlParam> params = new ArrayList<>();
                if (param != null) {
                    params.add(param);
                }
                return params;
            }
        }

        /**
         * A null course, or one whose kml is empty or cannot be parsed, yields a key with no URL,
         * which start(List) records as NotAvailable. With a null save name, KmlTask leaves the
         * file only under its URL name.
         */
        private KmlParam buildCourse(ConfigEntity.CourseEntity course) {
            if (course == null) {
                return KmlParam.createEmpty();
            }
            Uri kml = getKmlUri(course.getKml());
            if (kml == null) {
                return KmlParam.createEmpty();
            }
            String distance = course.getDistance();
            String sport = course.getSport();
            String fileName = null;
            // Without both distance and sport the file keeps no save name
            if (!TextUtils.isEmpty(distance) && !TextUtils.isEmpty(sport)) {
                fileName = EventResourceManager.getKmlName(distance, sport);
                return new KmlParam(kml, fileName);
            }
            return new KmlParam(kml, fileName);
        }

        /**
         * Builds one key per course, in list order. A null or empty list gives an empty list.
         */
        private List<KmlParam> buildCourses(List<ConfigEntity.CourseEntity> courses) {
            List<KmlParam> params = new ArrayList<>();
            if (courses == null || courses.isEmpty()) {
                return params;
            }
            for (ConfigEntity.CourseEntity course : courses) {
                KmlParam param = buildCourse(course);
                if (param == null) {
                    continue;
                }
                params.add(param);
            }
            return params;
        }

        private List<KmlParam> buildConfig(ConfigEntity config) {
            return buildCourses(config.getCourses());
        }
    }

    /**
     * Returns null for a null or empty string. Any exception from parsing is logged and also gives
     * null.
     */
    private static Uri getKmlUri(String kmlUrl) {
        if (TextUtils.isEmpty(kmlUrl)) {
            return null;
        }
        Uri result = null;
        try {
            result = Uri.parse(kmlUrl);
        } catch (Exception e) {
            Log.e(TAG, "ErrorUrl: " + kmlUrl);
        }
        return result;
    }

    private static class LazyLoader {
        static final KmlDownloadQueue SINGLETON = new KmlDownloadQueue();
    }

    /**
     * Both callbacks overwrite the key's Downloading entry. The error path rebuilds the key with
     * getTaskKey, which equals the queued key because equality goes by URL and save name.
     */
    private HyenaResults.Listener<KmlParam> mKmlTaskListener = new HyenaResults.Listener<KmlParam>() {
        @Override
        public void onResults(KmlParam kmlParam) {
            mDownloadResults.updateStatus(kmlParam, Status.Success);
            notifyTrackingListeners();
        }

        @Override
        public void onErrorResults(HyenaError error) {
            Log.e(TAG, "ErrorResults", error);
            // The error carries the task that failed, so the key is recovered from that task.
            KmlTask task = (KmlTask) error.getTask();
            KmlParam kmlParam = task.getTaskKey();
            mDownloadResults.updateStatus(kmlParam, Status.Failed);
            notifyTrackingListeners();
        }
    };

    /**
     * Guarded by its own monitor. The list never holds the same listener twice.
     */
    private final List<KmlTrackingListener> mTrackingListeners = new ArrayList<>();

    public interface KmlTrackingListener {
        void onKmlDownloadResults(DownloadResults downloadResults);
    }

    /**
     * All listeners are notified right away, so the new one gets the current results at once.
     */
    public void addTrackingListener(KmlTrackingListener listener) {
        synchronized (mTrackingListeners) {
            if (!mTrackingListeners.contains(listener)) {
                mTrackingListeners.add(listener);
            }
        }
        notifyTrackingListeners();
    }

    public void removeTrackingListener(KmlTrackingListener listener) {
        synchronized (mTrackingListeners) {
            mTrackingListeners.remove(listener);
        }
    }

    /**
     * The loop runs over a copy taken under the lock that add and remove use.
     */
    private void notifyTrackingListeners() {
        List<KmlTrackingListener> listeners;
        synchronized (mTrackingListeners) {
            listeners = new ArrayList<>(mTrackingListeners);
        }
        if (!listeners.isEmpty()) {
            for (KmlTrackingListener listener : listeners) {
                listener.onKmlDownloadResults(mDownloadResults);
            }
        }
        Log.w(TAG, "notifyTrackingListeners " + mDownloadResults);
        // This is the only place the queue is stopped. start(List) starts it again when a new task
        // is needed.
        if (mDownloadResults != null && mDownloadResults.isFinished()) {
            stop();
        }
    }

    private void start() {
        if (!mStart) {
            mStart = true;
            mTaskQueue.start();
        }
    }

    private void stop() {
        if (mStart) {
            mStart = false;
            mTaskQueue.stop();
        }
    }

}
