/*
 * Shows a finished run's summary (workout name, duration and average pace) in a themed dialog and
 * lets the host activity submit, defer or delete that run. The run id travels in the fragment
 * arguments from newInstance to onViewCreated. onViewCreated loads the run and only then calls
 * setResults, which fills the views and attaches the three button listeners through
 * addActionListeners. Each button hands the stored run id to the host activity when it implements
 * ResultsAction; the dialog does nothing else with the click. A non-positive id, or a run that
 * fails to load, closes the dialog before any listener exists.
 */
package tile.virtualrun.view.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import pelvirel.theme.ThemeManager;

import arch.component.logger.MobileLog;
import arch.tracking.core.StopWatchFormat;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;

import com.google.android.material.button.MaterialButton;

import java.util.Locale;

import tile.virtualrun.R;
import tile.virtualrun.pojo.UnitConversion;

public class CompleteDialog extends DialogFragment {
    /**
     * Argument key under which newInstance stores the run id and onViewCreated reads it back.
     */
    private static final String ARGS_RUN_ID = "workout.run.id";

    /**
     * Run id read from the arguments in onViewCreated. The click handlers are only attached after
     * it passed the positive-id and load checks, so they always send a positive id.
     */
    private int mRunId;

    /**
     * Implemented by the host activity to receive the button clicks; each method gets the run id
     * this dialog was created with.
     */
    public interface ResultsAction {
        void actionSubmitResults(int runId);
        void actionSubmitResultsLater(int runId);
        void actionDeleteResults(int runId);
    }

    /**
     * The id goes into the arguments bundle rather than a field, so it is still readable after the
     * framework recreates the fragment.
     */
    public static CompleteDialog newInstance(int raceId) {
        CompleteDialog dialog = new CompleteDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_RUN_ID, raceId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.vr_dialog_run_complete, container);
        // The window is made transparent so only the inflated layout's own background is drawn.
        // The title feature has to be requested before the dialog gets its content view, which
        // DialogFragment sets from the returned view after this method.
        if (null != getDialog() && null != getDialog().getWindow()) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Theming is applied before the run id is checked, so it also runs for a dialog that is
        // about to dismiss itself.
        int colorPrimary = ThemeManager.getThemeColor();

        // The cast requires the view_layer background to be a GradientDrawable; setColor fills
        // that shape with the theme color.
        GradientDrawable gradientDrawable = (GradientDrawable) view.findViewById(R.id.view_layer).getBackground();
        if (null != gradientDrawable) {
            gradientDrawable.setColor(colorPrimary);
        }

        TextView tvCongratulations = (TextView) view.findViewById(R.id.tv_congratulations);
        tvCongratulations.setTextColor(colorPrimary);

        // Missing arguments yield 0. The next check treats 0 like any non-positive id: log,
        // dismiss and stop before any button is wired.
        mRunId = getArguments() != null ? getArguments().getInt(ARGS_RUN_ID) : 0;

        if (mRunId <= 0) {
            MobileLog.e(SubmitDialog.class, "Cannot get run id " + mRunId);
            dismiss();
            return;
        }

        WorkoutRun run = WorkoutFactory.loadWorkoutRun(mRunId);
        if (null == run) {
            MobileLog.e(SubmitDialog.class, "Cannot load run by " + mRunId);
            dismiss();
            return;
        }

        setResults(view, run);
    }

    /**
     * Fills the summary views from the loaded run and then wires the buttons, so the buttons are
     * active only when a run was found.
     */
    private void setResults(View view, WorkoutRun result) {
        int colorPrimary = ThemeManager.getThemeColor();
        int colorFont = ThemeManager.getThemeFontColor();
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_race_category_title);
        String title = String.format(Locale.getDefault(), getString(R.string.vr_run_results_category_title), result.getWorkout().getName());
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(title);
        // The bold range starts at index 13 of the formatted title and is as long as the workout
        // name; for example, a 6-character name bolds indices 13 to 18. A formatted title shorter
        // than 13 plus the name length makes setSpan throw.
        strBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                13,
                13 + result.getWorkout().getName().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.setText(strBuilder);

        TextView tvTotalTime = (TextView) view.findViewById(R.id.tv_run_duration);
        tvTotalTime.setText((StopWatchFormat.getHumanStopWatchTimer(result.getDuration())));

        TextView tvPaceValue = (TextView) view.findViewById(R.id.run_results_avg_pace);
        TextView tvPaceUnit = (TextView) view.findViewById(R.id.run_results_avg_pace_unit);

        // The pace text and its unit both come from UnitConversion; the "pace" key selects the
        // unit label shown beside the value.
        UnitConversion conv = new UnitConversion();
        tvPaceValue.setText(conv.getPace(getContext(), result.getAvgPace(), R.string.vr_race_run_pace));
        tvPaceUnit.setText(conv.getPaceUnitText(getContext(), "pace"));

        addActionListeners(view, colorPrimary, colorFont);
    }

    private void addActionListeners(View view, int colorPrimary, int colorFont) {
        // Submit gets the filled style in the primary color; later and delete use the outlined
        // style in the same color.
        MaterialButton btnSubmit = (MaterialButton) view.findViewById(R.id.btn_submit_results);
        btnSubmit.setOnClickListener(view1 -> actionSubmitResults());
        setColoredButton(btnSubmit, colorPrimary, colorFont);

        MaterialButton btnLater = (MaterialButton) view.findViewById(R.id.btn_submit_results_later);
        btnLater.setOnClickListener(view1 -> actionSubmitLater());
        setOutlineButtonColor(btnLater, colorPrimary);

        MaterialButton btnDelete = (MaterialButton) view.findViewById(R.id.btn_delete_results);
        btnDelete.setOnClickListener(view1 -> actionDeleteResults());
        setOutlineButtonColor(btnDelete, colorPrimary);
    }

    /**
     * None of the three handlers dismisses the dialog; closing it is left to the host that
     * receives the callback.
     */
    private void actionSubmitResults() {
        ResultsAction action = getResultsAction();
        if (null != action) {
            action.actionSubmitResults(mRunId);
        }
    }

    private void actionSubmitLater() {
        ResultsAction action = getResultsAction();
        if (null != action) {
            action.actionSubmitResultsLater(mRunId);
        }
    }

    private void actionDeleteResults() {
        ResultsAction action = getResultsAction();
        if (null != action) {
            action.actionDeleteResults(mRunId);
        }
    }

    /**
     * Returns null when the dialog is detached or its activity does not implement ResultsAction,
     * which makes the click a no-op.
     */
    private ResultsAction getResultsAction() {
        FragmentActivity act = getActivity();
        if (act instanceof ResultsAction) {
            return (ResultsAction) act;
        }
        return null;
    }

    /**
     * Alpha 20 of 255 gives the ripple about 8 percent opacity of the font color, e.g. 0xFFFFFFFF
     * becomes 0x14FFFFFF, drawn over the solid primary background.
     */
    public static void setColoredButton(MaterialButton btn, int colorPrimary, int colorFont) {
        int color = ColorUtils.setAlphaComponent(colorFont, 20);
        ColorStateList pressedState = getPressedState(color);
        btn.setTextColor(colorFont);
        btn.setRippleColor(pressedState);
        btn.setBackgroundColor(colorPrimary);
    }

    /**
     * Text and stroke use the full color, while the ripple uses the same color at alpha 20.
     */
    public static void setOutlineButtonColor(MaterialButton btn, int color) {
        ColorStateList pressedState = getPressedState(color);
        int alpha = ColorUtils.setAlphaComponent(color, 20);
        ColorStateList pressedAlphaState = getPressedState(alpha);
        btn.setTextColor(color);
        btn.setStrokeColor(pressedState);
        btn.setRippleColor(pressedAlphaState);
    }

    /**
     * The single empty state spec matches every view state, so the list yields the given color
     * whether or not the button is pressed.
     */
    public static ColorStateList getPressedState(int color) {
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        color
                }
        );
        return colorStateList;
    }
}
