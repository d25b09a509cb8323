/*
 * Compact countdown built on AbsRaceTimeView that changes only a title and a time text per phase.
 * It hides itself entirely once the race finishes.
 */
package tile.virtualrun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tile.virtualrun.R;

public class TileRaceTimeWidget extends AbsRaceTimeView {

	private TextView mTvTimeTitle;
	private TextView mTvTime;

	public TileRaceTimeWidget(Context context) {
		super(context);
	}

	public TileRaceTimeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TileRaceTimeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TileRaceTimeWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.vr_layout_tile_count_down;
	}

	@Override
	protected void initUi() {
		// Runs during the superclass constructor; these fields have no initializers, so the
		// assignments are kept.
		mTvTimeTitle = (TextView) findViewById(R.id.tv_race_time_title);
		mTvTime = (TextView) findViewById(R.id.tv_race_time);
	}

	@Override
	protected void onRaceNotStarted() {
		mTvTimeTitle.setText(R.string.vr_race_starts_in);
	}

	@Override
	protected void onRaceStarted() {
		mTvTimeTitle.setText(R.string.vr_race_ends_in);
	}

	@Override
	protected void onRaceFinished() {
		mTvTimeTitle.setText(R.string.vr_race_finished);
		mTvTime.setText(R.string.vr_race_finished_time);
		// The finished texts are set and then the whole widget is hidden; nothing in this class
		// makes it visible again on a later start.
		setVisibility(GONE);
	}

	@Override
	protected void onUpdateTimer(String timerText) {
		mTvTime.setText(timerText);
	}


}
