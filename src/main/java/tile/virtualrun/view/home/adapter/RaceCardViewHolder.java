/*
 * Binds one Race to a race card: participant and race names, finish time and pace once a run
 * exists, and which action buttons and labels are visible. Button visibility follows three inputs:
 * the race time state shared through RaceCardState, whether the race has a run, and whether it was
 * submitted. Clicks are not handled here; each is forwarded to the adapter's listener with one of
 * the ACTION codes and the bound Race.
 */
package tile.virtualrun.view.home.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import pelvirel.iconify.IconifyFactory;
import pelvirel.iconify.fonts.ActivityCloudIcons;
import pelvirel.theme.ThemeManager;
import pelvirel.widgets.recyclerview.RecyclerViewAdapter;
import pelvirel.widgets.recyclerview.RecyclerViewHolder;

import arch.component.logger.MobileLog;
import arch.tracking.core.StopWatchFormat;

import com.google.android.material.button.MaterialButton;

import tile.virtualrun.R;
import tile.virtualrun.pojo.Race;
import tile.virtualrun.pojo.UnitConversion;
import tile.virtualrun.view.RaceTimeState;

public class RaceCardViewHolder extends RecyclerViewHolder<Race> {
    /**
     * Action codes passed as the first argument of OnItemClickListener.onItemClick.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_RESTART = 1;
    public static final int ACTION_SUBMIT = 2;
    private final TextView mTvRaceCategory;
    private final TextView mTvRaceName;
    private final View mViewNoResults;
    private final View mViewResults;
    private final TextView mTvFinishTime;
    private final TextView mTvAvgPace;
    private final TextView mTvAvgPaceUnit;
    private final MaterialButton mBtnStart;
    private final View mViewUnSubmitted;
    private final MaterialButton mBtnRestart;
    private final MaterialButton mBtnSubmit;
    private final MaterialButton mBtnOnlySubmit;
    private final TextView mTvParticipantName;
    private final TextView mTvResultsSubmitted;
    private final TextView mTvResultsUnSubmitted;
    private final UnitConversion mUnitConversion;
    /**
     * Shared with every other card from the same factory, so all cards read one race time state.
     */
    private final RaceCardState mRaceCardState;

    public RaceCardViewHolder(View itemView, RaceCardState raceCardState) {
        super(itemView);

        mRaceCardState = raceCardState;
        mUnitConversion = new UnitConversion();

        ImageView ivUser = itemView.findViewById(R.id.icon_user);
        ivUser.setImageDrawable(IconifyFactory.buildColorIcon(itemView.getContext(), ActivityCloudIcons.ac_icon_people, Color.BLACK, R.dimen.vr_user_icon));

        mTvParticipantName = itemView.findViewById(R.id.tv_user_name);

        mTvResultsSubmitted = itemView.findViewById(R.id.tv_results_submitted);
        mTvResultsUnSubmitted = itemView.findViewById(R.id.tv_results_un_submitted);

        final int themeColor = ThemeManager.getThemeColor();
        final int fontColor = ThemeManager.getThemeFontColor();

        ImageView ivRace = itemView.findViewById(R.id.icon_race);
        ivRace.setImageDrawable(IconifyFactory.buildColorIcon(itemView.getContext(), ActivityCloudIcons.ac_icon_running, fontColor, R.dimen.vr_race_icon));

        // Oval theme-colored background behind the running icon, which is drawn in the theme font
        // color.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(themeColor);
        ivRace.setBackground(shapeDrawable);

        mTvRaceCategory = itemView.findViewById(R.id.tv_race_category);
        mTvRaceName = itemView.findViewById(R.id.tv_race_name);

        mViewNoResults = itemView.findViewById(R.id.container_no_results);

        mViewResults = itemView.findViewById(R.id.container_results);
        mTvFinishTime = itemView.findViewById(R.id.tv_race_finish_time);
        mTvAvgPace = itemView.findViewById(R.id.tv_race_avg_pace);
        mTvAvgPaceUnit = itemView.findViewById(R.id.tv_race_avg_pace_unit);

        mBtnStart = itemView.findViewById(R.id.btn_start_no_results_or_submitted);

        /** workout run results available but not submitted**/
        mViewUnSubmitted = itemView.findViewById(R.id.container_has_results_un_submitted);
        mBtnRestart = itemView.findViewById(R.id.btn_restart);
        mBtnSubmit = itemView.findViewById(R.id.btn_submit);

        mBtnOnlySubmit = itemView.findViewById(R.id.btn_only_submit);

        // Only the two submit buttons get the outline styling; start and restart keep their layout
        // styles.
        setOutlineButtonColor(mBtnSubmit, themeColor);
        setOutlineButtonColor(mBtnOnlySubmit, themeColor);
    }

    @Override
    public void bindData(Race raceRun, RecyclerViewAdapter.OnItemClickListener<Race> listener) {
        mTvParticipantName.setText(raceRun.getParticipantName());

        // A race has results when it has a run object, not when its run count is above zero.
        boolean hasResults = raceRun.getRun() != null;

        String raceType = raceRun.getCategory();
        if (!TextUtils.isEmpty(raceType)) {
            // Splits at the first hyphen. "10K - Trail" shows "10K" and "Trail"; "A-B-C" shows "A"
            // and "B-C". A hyphen at index 0 or at the end shows the full text in both views, and
            // an empty category leaves both views unchanged.
            int separator = raceType.indexOf("-");
            if (separator > 0 && separator < raceType.length() - 1) {
                String category = raceType.substring(0, separator);
                String name = raceType.substring(separator + 1);
                mTvRaceCategory.setText(category.trim());
                mTvRaceName.setText(name.trim());
            } else {
                mTvRaceCategory.setText(raceType);
                mTvRaceName.setText(raceType);
            }
        }

        // The shared start button sends the restart action when results exist, otherwise the start
        // action.
        if (hasResults) {
            mBtnStart.setOnClickListener(view -> onRaceRestart(raceRun, listener));
        } else {
            mBtnStart.setOnClickListener(view -> onRaceStart(raceRun, listener));
        }

        mBtnRestart.setOnClickListener(view -> onRaceRestart(raceRun, listener));
        mBtnSubmit.setOnClickListener(view -> onRaceSubmit(raceRun, listener));
        mBtnOnlySubmit.setOnClickListener(view -> onRaceSubmit(raceRun, listener));

        // Finish time and pace come from the race's run object; without results these views keep
        // their old text and are hidden by the visibility step below.
        if (hasResults) {
            long run = raceRun.getRun().getDuration();
            mTvFinishTime.setText(StopWatchFormat.getHumanStopWatchTimer(run));

            String pace = mUnitConversion.getPace(itemView.getContext(), raceRun.getRun().getAvgPace(), R.string.vr_race_run_pace);
            mTvAvgPace.setText(pace);

            String unit = mUnitConversion.getPaceUnitText(itemView.getContext(), "pace");
            mTvAvgPaceUnit.setText(unit);
        }

        // Visibility is set last and always follows the current shared state, so a refresh from
        // RaceCardState redraws each card correctly.
        syncRaceTimeStatus(raceRun);
    }

    /**
     * Before the event opens the start button shows the start text but is disabled, and every
     * results view and label is hidden. The no-results container is not changed here.
     */
    private void onRaceNotStarted() {
        mBtnStart.setVisibility(View.VISIBLE);

        mViewUnSubmitted.setVisibility(View.GONE);

        mViewResults.setVisibility(View.GONE);
        mBtnStart.setText(R.string.vr_btn_race_start);
        mBtnOnlySubmit.setVisibility(View.GONE);

        mTvResultsSubmitted.setVisibility(View.GONE);
        mTvResultsUnSubmitted.setVisibility(View.GONE);

        mBtnStart.setEnabled(false);
    }

    /**
     * race is running
     */
    private void onRaceStarted(boolean hasResults, boolean submitted) {
        mBtnOnlySubmit.setVisibility(View.GONE);

        if (hasResults) {
            if (submitted) {
                mViewUnSubmitted.setVisibility(View.GONE);
                mBtnStart.setVisibility(View.VISIBLE);
                mBtnStart.setEnabled(true);
                mBtnStart.setText(R.string.vr_btn_race_restart);
            } else {
                mViewUnSubmitted.setVisibility(View.VISIBLE);
                mBtnStart.setVisibility(View.GONE);
            }
        } else {
            mViewUnSubmitted.setVisibility(View.GONE);
            mBtnStart.setText(R.string.vr_btn_race_start);
            mBtnStart.setVisibility(View.VISIBLE);
            mBtnStart.setEnabled(true);
        }
    }

    /**
     * After the race window closes nothing can be started; only unsubmitted results offer the lone
     * submit button, and the no-results container shows only when there is no run.
     */
    private void onRaceFinished(boolean hasResults, boolean submitted) {
        mBtnStart.setVisibility(View.GONE);
        mViewUnSubmitted.setVisibility(View.GONE);

        mBtnOnlySubmit.setVisibility(hasResults && !submitted ? View.VISIBLE : View.GONE);
        mViewNoResults.setVisibility(hasResults ? View.GONE : View.VISIBLE);
    }

    /**
     * the event is began
     */
    private void onRaceBegin(Race runner) {
        final boolean hasResults = runner.getRun() != null;
        final boolean submitted = runner.isSubmitted();

        mViewResults.setVisibility(hasResults ? View.VISIBLE : View.GONE);

        boolean enableResultsSubmitted = hasResults && submitted;

        mTvResultsSubmitted.setVisibility(enableResultsSubmitted ? View.VISIBLE : View.GONE);
        mTvResultsUnSubmitted.setVisibility(!hasResults || submitted ? View.GONE : View.VISIBLE);

        /**
         * during race begin
         */
        if (RaceTimeState.STARTED == mRaceCardState.getRaceTimeState()) {
            onRaceStarted(hasResults, submitted);
        } else {
            /**
             * after race began
             */
            onRaceFinished(hasResults, submitted);
        }
    }

    private void syncRaceTimeStatus(Race runner) {
        int raceTimeState = mRaceCardState.getRaceTimeState();
        MobileLog.i(RaceCardViewHolder.class, "sync RaceTimeState: " + raceTimeState);
        // NOT_STARTED is the only state that hides all results; every other value goes through
        // onRaceBegin.
        if (mRaceCardState.getRaceTimeState() == RaceTimeState.NOT_STARTED) {
            onRaceNotStarted();
        } else {
            onRaceBegin(runner);
        }
    }

    private void onRaceStart(Race data, RecyclerViewAdapter.OnItemClickListener<Race> listener) {
        listener.onItemClick(ACTION_START, data);
    }

    private void onRaceRestart(Race data, RecyclerViewAdapter.OnItemClickListener<Race> listener) {
        listener.onItemClick(ACTION_RESTART, data);
    }

    private void onRaceSubmit(Race data, RecyclerViewAdapter.OnItemClickListener<Race> listener) {
        listener.onItemClick(ACTION_SUBMIT, data);
    }

    /**
     * Text and stroke use the full color, while the ripple uses it at alpha 20 of 255, about 8%
     * opacity; for example 0xFF2196F3 gives a ripple of 0x142196F3.
     */
    public static void setOutlineButtonColor(MaterialButton outlineButton, @ColorInt int color) {
        int alphaColor = 20;
        int alphaColorFill = ColorUtils.setAlphaComponent(color, alphaColor);

        ColorStateList colorFillStateList = getPressedState(color);
        ColorStateList rippleColorStateList = getPressedState(alphaColorFill);

        outlineButton.setTextColor(color);
        outlineButton.setStrokeColor(colorFillStateList);
        outlineButton.setRippleColor(rippleColorStateList);
    }

    /**
     * An empty state set matches every view state, so the returned list gives this one color in
     * every state, not only when pressed.
     */
    public static ColorStateList getPressedState(@ColorInt int pressedColor) {
        int[][] states = new int[][]{
                new int[]{}
        };
        int[] colors = new int[]{
                pressedColor
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        return colorStateList;
    }
}
