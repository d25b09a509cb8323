/*
 * Runs the live workout screen. On creation it picks one of three paths: resume the run the
 * foreground service is already tracking, reopen a saved run by id, or start a new run after a
 * 3-2-1 countdown. It then hands the work to RaceRunPresenter, which calls back through the
 * RaceRunContract.View methods with GPS status, elapsed time, distance and pace; these are drawn
 * against the goal distance in mRaceDistance. Completion, submit, delete and submit-later actions
 * from the dialogs go back to the presenter, and mDialog holds the current dialog so it can be
 * dismissed before the next one is shown.
 */
package tile.virtualrun.view.run;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import pelvirel.iconify.IconifyFactory;
import pelvirel.iconify.fonts.ActivityCloudIcons;
import pelvirel.widgets.ActivityStyleFactory;
import pelvirel.widgets.DialogFactory;
import pelvirel.widgets.ProgressDialogFactory;

import arch.component.logger.MobileLog;
import arch.mvp.ActivityMvp;
import arch.tracking.core.data.RunStatus;
import arch.tracking.core.data.Workout;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;
import arch.tracking.service.WorkoutForegroundService;

import com.google.android.material.snackbar.Snackbar;
import com.joanzapata.iconify.Icon;

import java.util.Locale;

import tile.virtualrun.FlurryAnalytics;
import tile.virtualrun.PermissionsManager;
import tile.virtualrun.R;
import tile.virtualrun.VirtualRunTile;
import tile.virtualrun.pojo.UnitConversion;
import tile.virtualrun.view.GpsSignalWidget;
import tile.virtualrun.view.dialog.CompleteDialog;
import tile.virtualrun.view.dialog.SubmitDialog;

public class RunActivity extends AppCompatActivity
        implements RaceRunContract.View, CompleteDialog.ResultsAction, SubmitDialog.ActionCallback {

    /**
     * The class object itself serves as the tag passed to every MobileLog call here.
     */
    private static final Class<RunActivity> TAG = RunActivity.class;
    private static final String EXTRA_USER_ID = "extra.user_id";
    private static final String EXTRA_PARTICIPANT_ID = "extra.participant_id";
    private static final String EXTRA_WORKOUT = "extra.workout";
    /**
     * A missing restore id reads as -1 in onCreate, which fails the runId > 0 check and so leads
     * to the new-run path.
     */
    private static final String EXTRA_RESTORE_RUN_ID = "extra.restore.run_id";

    /**
     * Starts a fresh run; onCreate reads the workout back with getSerializableExtra and runs the
     * countdown before tracking begins.
     */
    public static void start(Context context, Workout workout, String userId, String participantId) {
        Intent intent = new Intent(context, RunActivity.class);
        intent.putExtra(EXTRA_WORKOUT, workout);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PARTICIPANT_ID, participantId);
        context.startActivity(intent);
    }

    /**
     * Passes only a run id; onCreate loads the run through WorkoutFactory unless the service is
     * already tracking one.
     */
    public static void restore(Context context, int runId) {
        Intent intent = new Intent(context, RunActivity.class);
        intent.putExtra(EXTRA_RESTORE_RUN_ID, runId);
        context.startActivity(intent);
    }

    /**
     * One entry is shown per second and startRun fires one second after the last, so a run begins
     * about four seconds after the countdown appears.
     */
    private static final String[] sTextCountDown = new String[] {"3", "2", "1", "Start"};

    private RaceRunPresenter mRunPresenter;
    private TextView mTvRaceCategory;
    private TextView mTvDistance;
    private TextView mTvDistanceUnit;
    private TextView mTvLeftDistance;
    private TextView mTvRunDuration;
    private TextView mTvRunPace;
    private TextView mTvRunPaceUnit;
    private TextView mTvTtsInit;
    private TextView mTvCountDown;
    private RunProgress mRunProgress;
    private DialogFragment mDialog;
    private UnitConversion mUnitConversion;
    /**
     * Goal distance used as the divisor for progress and the base for remaining distance; set in
     * onCreate for resumed runs and in startRun for new ones.
     */
    private double mRaceDistance;
    private AlertDialog mProgressDialog;
    private LongPressView mStopButton;
    private GpsSignalWidget mGpsSignalWidget;
    private View mContainerCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ActivityStyleFactory.buildTransparentStatusBar(this, R.color.vr_transparent);

        mRunPresenter = ActivityMvp.of(this).create(RaceRunPresenter.class);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.vr_activity_race_run);

        mRunPresenter.bindView(this);

        updateGpsWarningIcon((ImageView) findViewById(R.id.iv_icon_pace), ActivityCloudIcons.ac_icon_pace);
        updateGpsWarningIcon((ImageView) findViewById(R.id.iv_icon_duration), ActivityCloudIcons.ac_icon_clock_solid);

        mContainerCountDown = findViewById(R.id.container_count_down);

        // Load extras.
        int runId = getIntent().getIntExtra(EXTRA_RESTORE_RUN_ID, -1);
        Workout workout = null;

        // Restore workout and counting distance.
        WorkoutForegroundService service = WorkoutForegroundService.getInstance();
        // Stays null when the service has no instance, which sends control to the saved-run or
        // new-run branches.
        Workout temp = null;
        if (service != null) {
            temp = WorkoutForegroundService.getInstance().getRunningWorkout();
        }
        String raceCategory = null;
        // A workout running in the service takes priority over any id in the intent, and runId is
        // replaced by the service's own run id.
        if (WorkoutForegroundService.hasStarted() && temp != null) {
            workout = temp;
            raceCategory = workout.getName();
            mRaceDistance = workout.getGoalValue();
            runId = WorkoutForegroundService.getInstance().getRunningRunId();
            mRunPresenter.restoreWorkoutRun(runId);
        } else if(runId>0){
            // If no saved run exists for the id, the activity goes home and returns before any
            // view fields are looked up.
            WorkoutRun workoutRun = WorkoutFactory.loadWorkoutRun(runId);
            if (workoutRun == null) {
                backHome();
                return;
            }
            // A run that has already stopped goes straight to the completion dialog, and the title
            // and goal distance are left unset.
            if(RunStatus.STOPPED == workoutRun.getRunStatus()){
                finishWorkout(runId,workoutRun.getUserId(),workoutRun.getParticipantId());
            } else {
                workout = workoutRun.getWorkout();
                raceCategory = workout.getName();
                mRaceDistance = workout.getGoalValue();
                mRunPresenter.restoreWorkoutRun(runId);
            }

        } else {
            // With no workout extra, no countdown starts and the title stays empty.
            workout = (Workout) getIntent().getSerializableExtra(EXTRA_WORKOUT);
            String userId = getIntent().getStringExtra(EXTRA_USER_ID);
            String participantId = getIntent().getStringExtra(EXTRA_PARTICIPANT_ID);
            if (workout != null) {
                raceCategory = workout.getName();
                startCountDown(userId, participantId, workout);
            }
        }

        // These lookups run after the branch above but before the countdown's first delayed step
        // fires, so the fields are set by the time startRun runs.
        mUnitConversion = new UnitConversion();
        mGpsSignalWidget = (GpsSignalWidget) findViewById(R.id.race_gps_signal);
        mGpsSignalWidget.onRun();
        mTvRunPace = (TextView) findViewById(R.id.tv_run_pace);
        mTvRunPaceUnit = (TextView) findViewById(R.id.tv_run_pace_unit);
        mTvRunDuration = (TextView) findViewById(R.id.tv_run_duration);
        mTvRaceCategory = (TextView) findViewById(R.id.tv_race_category);
        mTvLeftDistance = (TextView) findViewById(R.id.tv_distance_left);
        mTvDistance = (TextView) findViewById(R.id.tv_distance);
        mTvDistanceUnit = (TextView) findViewById(R.id.tv_distance_unit);
        mTvTtsInit = (TextView) findViewById(R.id.tv_tts_init);
        mRunProgress = (RunProgress) findViewById(R.id.run_progress);
        mTvRaceCategory.setText(raceCategory);

        mStopButton = (LongPressView) findViewById(R.id.btn_end_run);
        // A long press on the stop button opens the quit confirmation instead of ending the run at
        // once.
        mStopButton.setActionListener(() -> actionButtonEndWorkout());
    }

    /**
     * Index into sTextCountDown, advanced by each delayed step of the countdown.
     */
    private int mCountDownIdx;

    /**
     * id and cat receive the user id and participant id from onCreate and are passed to startRun
     * unchanged.
     */
    private void startCountDown(String id, String cat, Workout workout) {
        mContainerCountDown.setVisibility(View.VISIBLE);
        mTvCountDown = (TextView) findViewById(R.id.tv_count_down);
        mCountDownIdx = 0;
        startCountDownText(id, cat, workout);
    }

    private void startCountDownText(final String id, final String cat, final Workout workout) {
        // Ends the recursion: once every label has been shown, tracking starts instead of posting
        // another step.
        if (mCountDownIdx >= sTextCountDown.length) {
            startRun(id, cat, workout);
            return;
        }

        mTvCountDown.setText(sTextCountDown[mCountDownIdx]);
        // Each step posts to the main looper after 1000 ms, then increments the index and
        // recurses: "3" at 0 s, "2" at 1 s, "1" at 2 s, "Start" at 3 s, startRun at 4 s.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ++mCountDownIdx;
                startCountDownText(id, cat, workout);
            }
        }, 1000);
    }

    private void startRun(String userId, String participantId, Workout workout) {
        mContainerCountDown.setVisibility(View.GONE);
        // Start tracking service.
        if (userId == null || workout == null) {
            // Without a user id or workout the countdown is still hidden, but the presenter is
            // never asked to start tracking.
            MobileLog.e(TAG, "Null workout or userId in activity.");
        } else {
            mRaceDistance = workout.getGoalValue();
            mRunPresenter.startWorkoutRun(workout, userId, participantId);
        }
    }

    private void updateGpsWarningIcon(ImageView iv, Icon icon) {
        IconifyFactory.updateIcon(this, iv, icon,
                R.color.vr_run_info, R.dimen.vr_run_info_icon);
    }

    private void startUnlockTimer() {
        this.actionButtonEndWorkout();
    }

    /**
     * The resume button only closes the dialog; the abort button asks the presenter to abort the
     * workout.
     */
    private void actionButtonEndWorkout() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.vr_run_quit_dialog_msg)
                .setPositiveButton(R.string.vr_run_resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Do nothing.
                    }
                })
                .setNegativeButton(R.string.vr_run_abort, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mRunPresenter.abortWorkout();
                    }
                })
                .create().show();
    }

    @Override
    public void onGpsSignalStatus(int statusSignal) {
        mGpsSignalWidget.onGpsSignalStatus(statusSignal);
    }

    @Override
    public void onUpdateDuration(String elapseTime) {
        mTvRunDuration.setText(elapseTime);
    }

    @Override
    public void onUpdateRunInfo(double distance, double pace) {
        boolean hasLocationPermission = PermissionsManager.hasLocationPermission(this);
        // Example: 2.5 of a 5.0 goal gives 50; 4.99 of 5.0 truncates to 99; anything past the goal
        // is capped at 100.
        int progress = (int) (distance / mRaceDistance * 100.0);
        if (progress > 100) {
            progress = 100;
        }
        mRunProgress.setProgress(progress, 100);

        // Remaining distance is converted to the display unit and is not clamped, unlike the
        // progress value above.
        double leftDistance = mUnitConversion.getDistance(mRaceDistance - distance);
        // The unit text returned for this key serves as the format string for the remaining
        // distance.
        String distanceUnitKey = mUnitConversion.getDistanceUnitText(this, "left_distance");
        mTvLeftDistance.setText(String.format(Locale.getDefault(), distanceUnitKey, leftDistance));
        // Two decimals with a minimum width of three, formatted in the device locale.
        String raceDistance = String.format(Locale.getDefault(), "%3.2f", mUnitConversion.getDistance(distance));

        mTvDistance.setText(raceDistance);
        mTvDistanceUnit.setText(mUnitConversion.getDistanceUnitText(this, "distance"));
        // Update pace.
        if (hasLocationPermission && pace > 0) {
            // Pace is shown only with location permission and a positive pace; otherwise the
            // default placeholder text is used.
            String p = mUnitConversion.getPace(this,
                    pace, R.string.vr_race_run_pace);
            mTvRunPace.setText(p);
        } else {
            mTvRunPace.setText(R.string.vr_race_run_default_pace_value);
        }
        String paceUnitKey = mUnitConversion.getPaceUnitText(this, "pace");
        mTvRunPaceUnit.setText(paceUnitKey);
    }

    @Override
    public void onAudioTtsInit(Boolean isOK) {
        // Tri-state result: true or false picks a status message, and null clears the label.
        if (isOK != null) {
            mTvTtsInit.setText(isOK.booleanValue()
                    ? R.string.vr_tts_player_init_done
                    : R.string.vr_tts_player_init_error);
        } else {
            mTvTtsInit.setText("");
        }
    }

    @Override
    public void finishWorkout(int runId, String userId, String participantId) {
        // Logs the completion to analytics and keeps the CompleteDialog in mDialog so later submit
        // actions can dismiss it.
        FlurryAnalytics.logCompleteRun();

        MobileLog.d(TAG, "finishWorkout");

        FragmentManager fm = getSupportFragmentManager();
        mDialog = CompleteDialog.newInstance(runId);
        mDialog.show(fm, "run.complete");
    }

    @Override
    public void abortWorkout() {
        MobileLog.d(TAG, "abortWorkout");
        backHome();
    }

    @Override
    public void backHome() {
        // finish() removes this screen after navigating home, so back does not return to the run.
        VirtualRunTile.backHome(this);
        finish();
    }

    @Override
    public void onSubmitResultsError(int msgId) {
        // The progress dialog is hidden first; the error dialog's only button leads home.
        showLoading(false);
        DialogFactory.createDialogBuilder(this,
                msgId,
                R.string.vr_run_results_submit_try_later, (dialogInterface, i) -> backHome())
                .create().show();
    }

    @Override
    public void onRaceResultsSubmittedCallback(int runId, String errMsg) {
        showLoading(false);
        // An empty or null errMsg means success: the completion dialog in mDialog is swapped for a
        // SubmitDialog. On error the user can retry with the same run id or give up and go home.
        if (TextUtils.isEmpty(errMsg)) {
            mDialog.dismiss();
            mDialog = SubmitDialog.newInstance(runId);
            FragmentManager fm = getSupportFragmentManager();
            mDialog.show(fm, "submit.results");
        } else {
            DialogFactory.createDialogBuilder(this,
                    String.format(getString(R.string.vr_run_results_submit_error_null_race), errMsg),
                    R.string.vr_run_results_submit_try_again, (dialogInterface, i) -> actionSubmitResults(runId),
                    R.string.vr_run_results_submit_try_later, (dialogInterface, i) -> backHome())
                    .create().show();
        }
    }

    @Override
    public void actionSubmitResults(int runId) {

        // The current dialog is closed before the progress dialog appears; showLoading(false) in
        // the result callbacks above and below closes it again.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        showLoading(true);
        mRunPresenter.submitResults(runId);
    }

    @Override
    public void actionDeleteResults(int runId) {

        // Deletion needs confirmation; the cancel button has no listener and only closes the
        // dialog.
        DialogFactory.createDialogBuilder(this,
                R.string.vr_run_results_delete,
                R.string.vr_run_results_delete_yes, (dialogInterface, i) -> mRunPresenter.deleteResults(runId),
                R.string.vr_run_results_delete_cancel)
                .create().show();
    }

    @Override
    public void actionSubmitResultsLater(int runId) {
        // Passes the run id to the presenter with no local UI change.
        mRunPresenter.submitResultsLater(runId);
    }

    @Override
    public void onSubmitResultsActionOk() {
        // The success path closes the progress dialog and any open dialog, then leaves this
        // screen.
        showLoading(false);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        backHome();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed because super is not called; a snackbar is shown only if the layout
        // has a view with id start.
        View view = findViewById(R.id.start);
        if (view != null) {
            Snackbar.make(view, R.string.vr_run_back_pressed, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Each show call builds a new progress dialog and replaces the reference, while hide dismisses
     * it and clears the field, doing nothing if none is shown.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            mProgressDialog = ProgressDialogFactory.setupDialog(
                    this, R.layout.vr_layout_progress_submit_results);
            mProgressDialog.show();
        } else if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
