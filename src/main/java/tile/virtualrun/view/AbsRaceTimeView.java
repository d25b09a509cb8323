/*
 * Base for views that count down to a race's start and then to its end. start chooses a phase from
 * the current time, and a Handler reposts a task every second that recomputes the remaining time,
 * formats it and passes the text to the subclass. When the remaining time goes negative, the view
 * moves from not started to started to finished, notifying the StateListener and the matching
 * subclass hook each time. stop removes the pending task; otherwise the task keeps reposting until
 * the race finishes.
 */
package tile.virtualrun.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

import tile.virtualrun.R;

public abstract class AbsRaceTimeView extends LinearLayout {

	private final static int ONE_SECOND = 1000;
	// minute, hour and day lengths are in seconds
	private final static int ONE_MINUTE = 60;
	private final static int ONE_HOUR = ONE_MINUTE * 60;
	private final static int ONE_DAY = ONE_HOUR * 24;
	private final static long INTERVAL_COUNT_DOWN_TASK = ONE_SECOND;

	/**
	 * Pads the hour, minute and second fields to two digits, for example 5 becomes "05".
	 */
	private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("00");

	private StateListener mStateListener;
	private Handler mHandler;
	/**
	 * Each run recomputes the display and reposts itself, which produces the once-per-second tick.
	 */
	private Runnable mCountDownTask = new Runnable() {
		@Override
		public void run() {
			startCountDownTask();
		}
	};

	/**
	 * The current target instant, equal to either mStartTime or mEndTime; updateTime compares it
	 * with both to decide which transition is due.
	 */
	private long mCountDownTime;
	private long mStartTime;
	private long mEndTime;
	private int mState;

	public AbsRaceTimeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public AbsRaceTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public AbsRaceTimeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsRaceTimeView(Context context) {
		this(context, null);
	}

	/**
	 * Runs inside the superclass constructor, so getLayoutRes and initUi execute before any
	 * subclass field initializers. A subclass field assigned in initUi must have no initializer,
	 * or the initializer would overwrite it afterwards.
	 */
	private void init(Context context) {
		mHandler = new Handler();
		LayoutInflater.from(context).inflate(getLayoutRes(), this, true);
		initUi();

	}

	public void setStateListener(StateListener stateListener) {
		mStateListener = stateListener;
	}

	protected abstract int getLayoutRes();

	protected abstract void initUi();

	/**
	 * Before the start, the view counts down to the start; between start and end it counts down to
	 * the end; otherwise it goes straight to finished and no task is posted.
	 */
	public void start(Date startTime, Date endTime) {
		Date now = new Date();
		mStartTime = startTime.getTime();
		mEndTime = endTime.getTime();
		if (now.before(startTime)) {
			mCountDownTime = mStartTime;
			initCountDownTime();
			countDownBy();
		} else if (now.before(endTime)) {
			mCountDownTime = mEndTime;
			initCountDownTime();
			countDownTo();
		} else {
			raceFinished();
		}

	}

	private void countDownBy() {
		mState = RaceTimeState.NOT_STARTED;
		if (mStateListener != null) {
			mStateListener.onStateChanged(mState);
		}
		onRaceNotStarted();
		startCountDownTask();
	}

	private void countDownTo() {
		mState = RaceTimeState.STARTED;
		if (mStateListener != null) {
			mStateListener.onStateChanged(mState);
		}
		onRaceStarted();
		startCountDownTask();
	}

	private void raceFinished() {
		mState = RaceTimeState.FINISHED;
		if (mStateListener != null) {
			mStateListener.onStateChanged(mState);
		}
		onRaceFinished();
		clearCountDownTask();
	}

	protected abstract void onRaceNotStarted();

	protected abstract void onRaceStarted();

	protected abstract void onRaceFinished();

	private void initCountDownTime() {
		// Shows the text immediately so the view is filled before the first one-second tick.
		long offsetMillis = mCountDownTime - System.currentTimeMillis();
		updateTime(offsetMillis);
	}

	public void stop() {
		clearCountDownTask();
	}


	/**
	 * A negative offset means the current target has passed, so the next phase begins; an offset
	 * of zero or more only refreshes the text.
	 */
	private void updateTime(long offsetMillis) {
		if (offsetMillis < 0)
		{
			if (mStartTime == mCountDownTime)
			{
				mCountDownTime = mEndTime;
				countDownTo();
			}
			else if (mEndTime == mCountDownTime)
			{
				raceFinished();
			}
		} else {

			String formatTime = getResources().getString(R.string.vr_race_date_time_count_down);
			// Rounds up to whole seconds, so the display reads one second at 0 to 999 ms left.
			// Example: 90060500 ms gives 90061 s, which is 1 day and then 01, 01 and 01 for hours,
			// minutes and seconds.
			long timeInSeconds = (offsetMillis + ONE_SECOND) / ONE_SECOND;
			long days = timeInSeconds / ONE_DAY;
			long hours = timeInSeconds % ONE_DAY / ONE_HOUR;
			long minutes = timeInSeconds % ONE_HOUR / ONE_MINUTE;
			long seconds = timeInSeconds % ONE_MINUTE;
			String time = String.format(Locale.getDefault(), formatTime, days, DECIMAL_FORMAT.format(hours),
					DECIMAL_FORMAT.format(minutes),
					DECIMAL_FORMAT.format(seconds));
			onUpdateTimer(time);
		}
	}

	protected abstract void onUpdateTimer(String timerText);

	/**
	 * When updateTime switches to the started phase it calls this method recursively, which posts
	 * a task. The clear that follows removes that post, so only one task stays queued. The state
	 * is checked after updateTime because it may have just finished the race.
	 */
	private void startCountDownTask() {
		long offsetMillis = mCountDownTime - System.currentTimeMillis();
		updateTime(offsetMillis);
		clearCountDownTask();
		if (mState != RaceTimeState.FINISHED) {
			mHandler.postDelayed(mCountDownTask, INTERVAL_COUNT_DOWN_TASK);
		}
	}

	private void clearCountDownTask() {
		mHandler.removeCallbacks(mCountDownTask);
	}

	public int getState() {
		return mState;
	}


	public interface StateListener {

		void onStateChanged(@RaceTimeState int state);
	}
}
