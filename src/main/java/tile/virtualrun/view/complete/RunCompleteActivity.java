/*
 * Screen shown after a virtual run finishes: it reads the run id and participant id from its
 * launch intent, asks the presenter to load that run, then shows the workout name, duration and
 * average pace. Its three buttons submit the results, leave for later, or delete the run after a
 * confirmation dialog. The presenter answers through the View callbacks, which show success, retry
 * or error dialogs and, when the user is done, return to the home screen and finish this activity.
 * Buttons and the header gradient are tinted with the theme color.
 */
package tile.virtualrun.view.complete;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import pelvirel.theme.ThemeManager;
import pelvirel.widgets.ActivityStyleFactory;
import pelvirel.widgets.DialogFactory;
import pelvirel.widgets.ProgressDialogFactory;

import arch.component.logger.MobileLog;
import arch.mvp.ActivityMvp;
import arch.tracking.core.StopWatchFormat;
import arch.tracking.core.data.Workout;
import arch.tracking.core.data.WorkoutRun;

import com.google.android.material.button.MaterialButton;

import java.util.Locale;

import tile.virtualrun.R;
import tile.virtualrun.VirtualRunTile;
import tile.virtualrun.pojo.UnitConversion;

public class RunCompleteActivity extends AppCompatActivity implements RunResultsContract.View {

    private final static String EXTRA_RUN_ID = "extra.run_id";
    private final static String EXTRA_RUN_PARTICIPANT_ID = "extra.participant_id";

    private static final Class<RunCompleteActivity> TAG = RunCompleteActivity.class;

    private RunResultsPresenter mResultsPresenter;

    private AlertDialog mProgressDialog;

    private TextView mTvCategoryTitle;
    private TextView mTvRunDuration;
    private TextView mTvRunAvgPace;
    private TextView mTvRunAvgPaceUnit;

    /**
     * Entry point for callers; the two extras it writes are the ones onCreate reads back.
     */
    public static void start(Context context, int runId, String participantId) {
        Intent intent = new Intent(context, RunCompleteActivity.class);
        intent.putExtra(EXTRA_RUN_ID, runId);
        intent.putExtra(EXTRA_RUN_PARTICIPANT_ID, participantId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStyleFactory.buildTransparentStatusBar(this, R.color.vr_transparent);

        // The presenter is obtained before super.onCreate and bound to this activity after
        // setContentView; onResults later writes into views that are found below.
        mResultsPresenter = ActivityMvp.of(this)
                .create(RunResultsPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vr_activity_race_run_complete);

        final int color = ThemeManager.getThemeColor();
        final int fontColor = ThemeManager.getThemeFontColor();

        mResultsPresenter.bindView(this);

        // Three evenly spaced stops: the top runs from about 75% opacity (alpha 191 of 255) to the
        // full theme color at mid-height, and the lower half stays solid.
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        ColorUtils.setAlphaComponent(color, 191),
                        color,
                        color,
                });
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setShape(GradientDrawable.RECTANGLE);
        findViewById(R.id.view_layer).setBackground(drawable);
        ((TextView) findViewById(R.id.tv_congratulations))
                .setTextColor(color);

        mTvCategoryTitle = findViewById(R.id.tv_race_category_title);
        mTvRunDuration = findViewById(R.id.tv_run_duration);
        mTvRunAvgPace = findViewById(R.id.run_results_avg_pace);
        mTvRunAvgPaceUnit = findViewById(R.id.run_results_avg_pace_unit);

        int runId = 0;

        String participantId = "";
        // If there is no intent the run id stays 0 and the participant id empty; with an intent
        // but no participant extra, getStringExtra gives null.
        if (getIntent() != null) {
            runId = getIntent().getIntExtra(EXTRA_RUN_ID, 0);
            participantId = getIntent().getStringExtra(EXTRA_RUN_PARTICIPANT_ID);
        }
        // The text views must be looked up before this call, because the presenter may call
        // onResults synchronously from inside it.
        mResultsPresenter.loadRunResults(runId, participantId);

        MaterialButton button = findViewById(R.id.btn_submit_results);
        button.setOnClickListener(view -> actionSubmitResults());
        setColoredButton(button, color, fontColor);

        button = findViewById(R.id.btn_submit_results_later);
        button.setOnClickListener(view -> actionSubmitLater());
        setOutlineButtonColor(button, color);

        button = findViewById(R.id.btn_delete_results);
        button.setOnClickListener(view -> actionDeleteResults());
        setOutlineButtonColor(button, color);
    }

    private void actionSubmitResults() {
        // The progress dialog stays up until onSubmitResultsCallback or onSubmitResultsError hides
        // it.
        showLoading(true);
        mResultsPresenter.submitResults();
    }

    private void actionSubmitLater() {
        raceCompleteGoHome();
    }

    private void actionDeleteResults() {
        // Deletion happens only when the user confirms; the presenter then calls onRunDeleted,
        // which leaves the screen.
        DialogFactory.createDialogBuilder(this,
                R.string.vr_run_results_delete,
                R.string.vr_run_results_delete_yes,
                (dialogInterface, i) -> mResultsPresenter.deleteRun(),
                R.string.vr_run_results_delete_cancel)
                .create()
                .show();
    }

    @Override
    public void onResults(WorkoutRun run) {
        Workout workout = run.getWorkout();

        String title = String.format(Locale.getDefault(), getString(R.string.vr_run_results_category_title), workout.getName());

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(title);
        // The workout name starts at a fixed offset in the title text
        int start = 13;
        // Bolds exactly the name's characters: with a 6-letter name the span covers offsets 13 to
        // 19, end exclusive.
        spanBuilder.setSpan(
                new StyleSpan(Typeface.BOLD),
                start,
                start + workout.getName().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvCategoryTitle.setText(spanBuilder);

        String duration = StopWatchFormat.getHumanStopWatchTimer(run.getDuration());
        mTvRunDuration.setText(duration);

        UnitConversion conversion = new UnitConversion();
        String avgPaceStr = conversion.getPace(this, run.getAvgPace(), R.string.vr_race_run_pace);
        mTvRunAvgPace.setText(avgPaceStr);

        // The unit label is fetched separately with the key "pace", so the value and its unit are
        // set in two different views.
        String unit = conversion.getPaceUnitText(this, "pace");
        mTvRunAvgPaceUnit.setText(unit);
    }

    @Override
    public void onSubmitResultsCallback(boolean success) {
        // Hides the progress dialog before choosing a dialog: success offers only the way home,
        // failure offers retry, which shows the progress dialog and submits again, or leaving for
        // later.
        showLoading(false);
        MobileLog.d(TAG, "SubmitResults onAllResultsSubmittedCallback success? " + success);
        if (success) {
            DialogFactory.createDialogBuilder(this,
                    R.string.vr_run_results_submit_success,
                    R.string.vr_run_results_submit_home,
                    (dialogInterface, i) -> raceCompleteGoHome())
                    .create()
                    .show();

        } else {
            DialogFactory.createDialogBuilder(this,
                    R.string.vr_run_results_submit_failed,
                    R.string.vr_run_results_submit_try_again,
                    (dialogInterface, i) -> actionSubmitResults(),
                    R.string.vr_run_results_submit_try_later,
                    (dialogInterface, i) -> actionSubmitLater())
                    .create()
                    .show();
        }
    }

    @Override
    public void onSubmitResultsError(String message) {
        showLoading(false);
        // The presenter's message is shown as is, with leaving for later as the only choice.
        DialogFactory.createDialogBuilder(this,
                message,
                R.string.vr_run_results_submit_try_later,
                (dialogInterface, i) -> actionSubmitLater())
                .create()
                .show();
    }

    @Override
    public void onRunDeleted() {
        raceCompleteGoHome();
    }

    private void raceCompleteGoHome() {
        // Each way out of this screen ends here: go back home, then finish so this activity is
        // removed from the back stack.
        VirtualRunTile.backHome(this);
        finish();
    }

    private void showLoading(boolean isShow) {
        // Each show call builds a new dialog and stores it; hiding dismisses the stored one and
        // clears the field, and does nothing when none is stored.
        if (isShow) {
            mProgressDialog = ProgressDialogFactory.setupDialog(this, R.layout.vr_layout_progress_submit_results);
            mProgressDialog.show();

        } else if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Filled style: theme color background, font color text, and a ripple of the font color at
     * alpha 20 of 255, roughly 8%.
     */
    public static void setColoredButton(@NonNull MaterialButton button,
                                        int color,
                                        int fontColor) {
        ColorStateList fontColorState = getPressedState(
                ColorUtils.setAlphaComponent(fontColor, 20));
        button.setTextColor(fontColor);
        button.setRippleColor(fontColorState);
        button.setBackgroundColor(color);
    }

    /**
     * Outline style: text and stroke in the theme color, with a faint ripple of that color at
     * alpha 20.
     */
    public static void setOutlineButtonColor(@NonNull MaterialButton button,
                                             int themeColor) {
        ColorStateList buttonColor = getPressedState(themeColor);
        ColorStateList rippleColor = getPressedState(ColorUtils.setAlphaComponent(themeColor, 20));

        button.setTextColor(themeColor);
        button.setStrokeColor(buttonColor);
        button.setRippleColor(rippleColor);
    }

    /**
     * The single empty state set matches every state, so the list returns the same color whether
     * pressed or not.
     */
    public static ColorStateList getPressedState(int color) {
        return new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        color
                });
    }
}
