package arch.tracking.core;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Calculate spending time since the run has started
 */
class StopWatch {

    private static final String TAG = StopWatch.class.getSimpleName();

    private final long mRefreshPeriod;

    private long mStartTime;
    /**
     * Total ms spent paused; subtracted from every elapsed time.
     */
    private long mPauseDuration; // Pause duration from start...stop
    private long mPauseTime; // Pause start time

    private boolean mStart;
    private boolean mPause;

    private Handler mHandler;
    private StopWatchListener mStopWatchListener;

    interface StopWatchListener {
        void onStopWatchTimer(long elapseTime, boolean active);
    }

    StopWatch(Handler handler, long period) {
        mHandler = handler;
        mRefreshPeriod = period;

        mStartTime = 0;
        mPauseDuration = 0;
        mPause = false;
        mStart = false;
    }

    /**
     * A task to update UI time every refresh period.
     */
    private Runnable mRefreshTimerTask = new Runnable() {
        @Override
        public void run() {
            refreshTimer();
            mHandler.postDelayed(mRefreshTimerTask, mRefreshPeriod);
        }
    };

    private void refreshTimer() {
        // Calculate how long this run spends (pause duration not included).
        long delay = calculateElapseTime();
        mStopWatchListener.onStopWatchTimer(delay, mStart && !mPause);
    }

    void start(StopWatchListener stopWatchListener) {
        start(stopWatchListener, -1);
    }

    /**
     * A startTime of 0 or less means now; calls while already started are ignored.
     */
    void start(StopWatchListener stopWatchListener, long startTime) {
        if (!mStart) {
            mStart = true;

            mStopWatchListener = stopWatchListener;
            // A positive startTime is trusted as an elapsedRealtime value; another clock gives
            // nonsense durations.
            mStartTime = (startTime <= 0) ? SystemClock.elapsedRealtime() : startTime;
            mPauseTime = 0;
            mPauseDuration = 0;
            mPause = false;

            startRefreshTimer();
        }
    }

    /**
     * Repeated pauses keep the first pause time, so the full pause span is counted on resume.
     */
    void pause() {
        if (!mPause) {
            mPause = true;
            mPauseTime = SystemClock.elapsedRealtime();
        }
    }

    void resume() {
        if (mPause) {
            long resumeTime = SystemClock.elapsedRealtime();
            // Example: paused at 10000, resumed at 13000 adds 3000 ms to the pause total.
            mPauseDuration += resumeTime - mPauseTime;
            mPause = false;
        }
    }

    /**
     * Stop the refresh timer, and calculate user's running time.
     *
     * @return running duration of this workoutRun
     */
    long stop() {
        // Stop ends any pause first, so a stop while paused excludes the ongoing pause span.
        resume();
        if (mStart)
        {
            stopRefreshTimer();
            mStart = false;
        }

        // Return duration of workoutRun (unit: ms)
        return calculateElapseTime();
    }

    /**
     * Calculate how long this run spends in milli-second (pause duration not included).
     * Call this function if mStart is true.
     */
    long calculateElapseTime() {
        // Example: start 1000, now 61000, paused 5000 gives 55000 ms.
        return SystemClock.elapsedRealtime() - mStartTime - mPauseDuration;
    }

    private void startRefreshTimer() {
        // Removing first keeps a single refresh loop even if start is reached twice.
        mHandler.removeCallbacks(mRefreshTimerTask);
        mHandler.postDelayed(mRefreshTimerTask, mRefreshPeriod);
    }

    private void stopRefreshTimer() {
        mHandler.removeCallbacks(mRefreshTimerTask);
    }
}
