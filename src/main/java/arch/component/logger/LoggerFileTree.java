/*
 * Timber tree that writes every log call to a file in the background. log() timestamps each call
 * on the caller's thread, queues it and interrupts LoggerThread to wake it. That thread moves
 * queued sentences into its own list and appends them in full batches or after a grace period.
 * Once the file passes the size limit, it compresses the file into a timestamped .gz beside it and
 * empties it.
 */
package arch.component.logger;

import android.app.Application;
import android.os.SystemClock;

import arch.android.fileutils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

/**
 * Timber tree that queues log sentences and lets {@link LoggerThread} append them to the log file,
 * compressing and emptying the file once it grows beyond the configured size.
 */

class LoggerFileTree extends Timber.Tree {

    /**
     * Idle sleep of 30 seconds between passes when nothing is pending; an interrupt from
     * notifyUpdates ends it early.
     */
    private static final long THREAD_SLEEP_THRESHOLD_MILLION_SECONDS = 30000;
    /**
     * Grace period of 10 seconds: a partial batch is written once this much time has passed since
     * the timeout start; otherwise the thread rechecks after this delay.
     */
    private static final long NO_OP_DELAY_THRESHOLD_MILLION_SECONDS = 10000;

    /**
     * SimpleDateFormat is not thread-safe, so every logging thread synchronizes on this one.
     */
    private static final SimpleDateFormat LOGGER_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS",
            Locale.US);
    private static final SimpleDateFormat FILE_TIME_FORMAT = new SimpleDateFormat(
            "yyyy_MM_dd_HH_mm_ss",
            Locale.US);

    private final WeakReference<Application> mAppReference;
    private final Queue<LogSentence> mLogCacheQueue = new ConcurrentLinkedQueue<>();
    private final String mAppLogFileName;
    private LoggerFileConfig mLoggerConfig;
    private LoggerThread mLoggerThread;

    /**
     * The writer thread starts here, so the config must already return a non-zero memory size,
     * which run() uses as a divisor.
     */
    public LoggerFileTree(Application application, String appName, LoggerFileConfig config) {
        mAppReference = new WeakReference<>(application);
        mAppLogFileName = LoggerFileConstraints.generateAppName(appName);
        mLoggerConfig = config;

        startLoggerThread();
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        final String time;
        synchronized (LOGGER_TIME_FORMAT) {
            time = LOGGER_TIME_FORMAT.format(new Date());
        }
        mLogCacheQueue.add(new LogSentence(time, Thread.currentThread().getName(), priority, tag,
                message,
                t));
        // If the writer is mid-pass, the interrupt is skipped; the sentence stays queued and is
        // picked up on a later pass.
        mLoggerThread.notifyUpdates();
    }

    /**
     * Creates the thread once and starts it only if it is not alive, clearing the stop flag first
     * so run() keeps looping.
     */
    private void startLoggerThread() {
        if (mLoggerThread == null) {
            mLoggerThread = new LoggerThread(mAppReference,
                                             mAppLogFileName,
                                             mLoggerConfig.getMemoryLoggerSize(),
                                             mLoggerConfig,
                                             mLogCacheQueue);
        }
        if (!mLoggerThread.isAlive()) {
            mLoggerThread.markStop(false);
            mLoggerThread.start();
        }
    }

    /**
     * Sets the stop flag before interrupting, so a sleeping thread wakes, runs one more pass that
     * writes what it can, then returns.
     */
    private void stopLoggerThread() {
        if (mLoggerThread != null && !mLoggerThread.isInterrupted()) {
            mLoggerThread.markStop(true);
            mLoggerThread.interrupt();
        }
    }

    private static class LoggerThread extends Thread {

        private static final String TAG = "LoggerThread";
        private Lock fileLock = new ReentrantLock();
        private boolean mStop;
        private boolean mProcessing;
        final WeakReference<Application> mAppReference;
        final String mLogFileName;
        final int mLogCacheSize;
        /**
         * Sentences taken from the queue but not yet written; only this thread touches them, and
         * they are kept across passes until an append succeeds.
         */
        final List<LogSentence> mLogsListCache;
        final LoggerFileConfig mLoggerConfig;
        final Queue<LogSentence> mLogQueue;

        /**
         * Set only by restoreTimeout, which runs in the constructor, so after the first 10 seconds
         * any pending sentences are written on the next pass.
         */
        long mLogTimeoutStart;

        public LoggerThread(WeakReference<Application> mAppReference, String mLogFileName,
                            final int mLogCacheSize, LoggerFileConfig config,
                            Queue<LogSentence> logQueue) {
            this.mAppReference = mAppReference;
            this.mLogFileName = mLogFileName;
            this.mLogCacheSize = mLogCacheSize;
            this.mLoggerConfig = config;
            this.mLogQueue = logQueue;
            this.mLogsListCache = new ArrayList<>();
            this.mStop = false;

            restoreTimeout();
        }

        void notifyUpdates() {
            if (!mProcessing) {
                interrupt();
            }
        }

        /**
         * Each pass drains the queue and decides whether to write. It then sleeps 30 s when
         * nothing is pending, or 10 s while a partial batch waits. The stop flag ends the loop
         * after a pass.
         */
        @Override
        public void run() {
            for (; ; ) {
                boolean hasLogs;
                boolean shouldFlush;
                long sleep = THREAD_SLEEP_THRESHOLD_MILLION_SECONDS;
                try {
                    fileLock.tryLock();
                    mProcessing = true;
                    dequeueFromLogsQueue();
                    hasLogs = mLogsListCache.size() > 0;
                    // Writes when the cached count is an exact multiple of the memory size: with
                    // size 10, 10 or 20 cached sentences are written at once, while 13 wait for
                    // the timeout.
                    shouldFlush = hasLogs &&
                            (mLogsListCache.size() %
                                    mLoggerConfig.getMemoryLoggerSize() == 0);
                    if (shouldFlush) {
                        flushLogs();
                    } else if (hasLogs) {
                        if (SystemClock.elapsedRealtime() - mLogTimeoutStart >=
                                NO_OP_DELAY_THRESHOLD_MILLION_SECONDS) {
                            flushLogs();
                        } else {
                            sleep = NO_OP_DELAY_THRESHOLD_MILLION_SECONDS;
                        }
                    }
                } finally {
                    mProcessing = false;
                    fileLock.unlock();
                }

                if (mStop) {
                    return;
                }

                sleepWithDelay(sleep);
            }
        }

        private void markStop(boolean stop) {
            this.mStop = stop;
        }

        private void restoreTimeout() {
            mLogTimeoutStart = SystemClock.elapsedRealtime();
        }

        private void dequeueFromLogsQueue() {
            LogSentence sentence = mLogQueue.poll();
            while (sentence != null) {
                mLogsListCache.add(sentence);
                sentence = mLogQueue.poll();
            }
        }

        private void flushLogsDone() {
            synchronized (mLogsListCache) {
                mLogsListCache.clear();
            }
        }

        private void flushLogs() {
            if (mLogsListCache.size() == 0) {
                return;
            }
            handleLogSentences();
        }

        private void sleepWithDelay(long delay) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // woken up by notifyUpdates() or stopLoggerThread()
                return;
            }
        }

        /**
         * Appends the whole cache and clears it only if the append succeeded; on failure or a
         * missing file, the sentences stay cached and are retried later.
         */
        private void handleLogSentences() {
            Application application = mAppReference.get();
            File file = LoggerFileConstraints.getLoggerFile(application, mLogFileName);
            if (file == null) {
                return;
            }
            if (mLogsListCache.size() == 0) {
                return;
            }
            boolean done = FileUtils.createInstance().append(application, file.getAbsolutePath(), mLogsListCache);
            if (done) {
                // The size is checked after the append, so the file can pass the threshold by up
                // to one batch before it is archived.
                final boolean needRotate = file.length() >
                        mLoggerConfig.getMaxThresholdLogFileSize();
                if (needRotate) {
                    rotateLogFiles();
                }

                flushLogsDone();
            }
        }

        /**
         * Empties the live file only after compression succeeded; if compression fails, the
         * content stays in place.
         */
        private void rotateLogFiles() {
            Application application = mAppReference.get();
            File file = LoggerFileConstraints.getLoggerFile(application, mLogFileName);
            if (file == null) {
                return;
            }
            if (!canCompress(file)) {
                return;
            }
            FileUtils.createInstance().empty(application, file.getAbsolutePath());
        }

        /**
         * Performs the compression and reports whether it worked: "my_app.log" is written as
         * "my_app_<yyyy_MM_dd_HH_mm_ss>.gz" in the same folder.
         */
        private boolean canCompress(File file) {
            Application application = mAppReference.get();
            if (application == null) {
                return false;
            }

            String fileName = file.getName();
            int index = fileName.lastIndexOf('.');
            fileName = fileName.substring(0, index);
            final String timestamp = FILE_TIME_FORMAT.format(new Date());
            String dstName = fileName + "_" + timestamp + ".gz";
            String absolutePath = file.getParentFile().getAbsolutePath();
            String dstPath = absolutePath + File.separator + dstName;
            return FileUtils.createInstance().compress(application, file.getAbsolutePath(), dstPath);
        }
    }
}
