/*
 * Full-size countdown built on AbsRaceTimeView. It switches between a "starts in" title, a race-on
 * label and a finished view as the base class reports each phase, and writes each tick's text into
 * the time field. The theme font color is applied to the title and the time once, during setup.
 */
package tile.virtualrun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import pelvirel.theme.ThemeManager;

import tile.virtualrun.R;

/**
 * This widget view will show a count down text value;
 *
 */
public class RaceTimeWidget extends AbsRaceTimeView {

	private TextView mTvTimeTitle;
	private TextView mTvTime;
	private TextView mViewRaceOn;
	private View mViewRaceFinished;

	public RaceTimeWidget(Context context) {
		this(context, null);
	}

	public RaceTimeWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RaceTimeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public RaceTimeWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.vr_layout_count_down;
	}

	/**
	 * Called from the superclass constructor; these fields have no initializers, so the
	 * assignments survive construction.
	 */
	@Override
	protected void initUi() {
		int fontColor = ThemeManager.getThemeFontColor();

		mViewRaceOn = (TextView) findViewById(R.id.view_race_on);
		mViewRaceFinished = findViewById(R.id.view_race_finished);
		mTvTimeTitle = (TextView) findViewById(R.id.tv_race_time_title);
		mTvTime = (TextView) findViewById(R.id.tv_race_time);
		mTvTimeTitle.setTextColor(fontColor);
		mTvTime.setTextColor(fontColor);

		// Both status views start hidden until the base class reports a phase.
		mViewRaceFinished.setVisibility(GONE);
		mViewRaceOn.setVisibility(GONE);
	}

	@Override
	protected void onRaceNotStarted() {
		mViewRaceFinished.setVisibility(GONE);
		mViewRaceOn.setVisibility(GONE);
		mTvTimeTitle.setText(R.string.vr_race_starts_in);
		mTvTimeTitle.setVisibility(VISIBLE);
	}

	@Override
	protected void onRaceStarted() {
		mViewRaceFinished.setVisibility(GONE);
		mViewRaceOn.setVisibility(VISIBLE);
		// The ends-in text is set but the title is then hidden, so the race-on label alone marks
		// the started phase.
		mTvTimeTitle.setText(R.string.vr_race_ends_in);
		mTvTimeTitle.setVisibility(GONE);
	}

	@Override
	protected void onRaceFinished() {
		mViewRaceFinished.setVisibility(VISIBLE);
		mViewRaceOn.setVisibility(GONE);
		mTvTimeTitle.setVisibility(GONE);
		// Neither onRaceNotStarted nor onRaceStarted shows the time field again, so it stays
		// hidden if the view is restarted after finishing.
		mTvTime.setVisibility(GONE);
	}

	@Override
	protected void onUpdateTimer(String timerText) {
		mTvTime.setText(timerText);
	}

}
