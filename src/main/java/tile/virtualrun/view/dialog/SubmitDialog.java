/*
 * Confirms that a run's results were submitted: a themed dialog shows a check icon, a title and
 * the run's name, duration and average pace. Its OK button closes the dialog and tells the host
 * activity through ActionCallback. The run id arrives in the fragment arguments from newInstance
 * and is read in onViewCreated. onViewCreated themes the views and wires OK before checking the
 * id, then loads the run and hands it to setResults. A non-positive id, or a run that fails to
 * load, dismisses the dialog without filling the summary.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import pelvirel.iconify.IconifyFactory;
import pelvirel.iconify.fonts.ActiveIcons;
import pelvirel.theme.ThemeManager;

import arch.component.logger.MobileLog;
import arch.tracking.core.StopWatchFormat;
import arch.tracking.core.data.WorkoutFactory;
import arch.tracking.core.data.WorkoutRun;

import com.google.android.material.button.MaterialButton;

import java.util.Locale;

import tile.virtualrun.R;
import tile.virtualrun.pojo.UnitConversion;

public class SubmitDialog extends DialogFragment {
    /**
     * Argument key holding the run id between newInstance and onViewCreated.
     */
    private static final String ARGS_RUN_ID = "workout.run.id";

    /**
     * Implemented by the host activity to learn that the user acknowledged the submission.
     */
    public interface ActionCallback {
        void onSubmitResultsActionOk();
    }

    /**
     * Null when detached or when the activity does not implement ActionCallback; in that case OK
     * only closes the dialog.
     */
    private ActionCallback getActionCallback() {
        FragmentActivity act = getActivity();
        if (act instanceof ActionCallback) {
            return (ActionCallback) act;
        }
        return null;
    }

    public static SubmitDialog newInstance(int runId) {
        SubmitDialog dialog = new SubmitDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_RUN_ID, runId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.vr_dialog_submit_results, container);
        // The window background is transparent so the layout's own shape shows. The title feature
        // is requested before the returned view becomes the dialog content.
        if (null != getDialog() && null != getDialog().getWindow()) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int colorPrimary = ThemeManager.getThemeColor();

        GradientDrawable gradientDrawable = (GradientDrawable) view.findViewById(R.id.view_layer).getBackground();
        if (null != gradientDrawable) {
            gradientDrawable.setColor(colorPrimary);
        }
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_submitted);
        // The check icon is drawn in the theme color at the size given by the
        // vr_race_submitted_icon dimension.
        IconifyFactory.updateColorIcon(getContext(), ivIcon, ActiveIcons.ac_icon_check_o, colorPrimary, R.dimen.vr_race_submitted_icon);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_submitted);
        tvTitle.setTextColor(colorPrimary);

        MaterialButton btnOk = (MaterialButton) view.findViewById(R.id.btn_ok);
        setOutlineButtonColor(btnOk, colorPrimary);
        // Dismiss comes first, then the host callback. The listener is attached before the run is
        // checked, so OK works even in a dialog that later dismisses itself.
        btnOk.setOnClickListener(view1 -> {
            dismiss();
            ActionCallback cb = getActionCallback();
            if (null != cb) {
                cb.onSubmitResultsActionOk();
            }
        });

        // Missing arguments give 0, and any id of 0 or below is logged and closes the dialog.
        int raceId = getArguments() != null ? getArguments().getInt(ARGS_RUN_ID) : 0;

        if (raceId <= 0) {
            MobileLog.e(SubmitDialog.class, "Cannot get run id " + raceId);
            dismiss();
            return;
        }

        WorkoutRun result = WorkoutFactory.loadWorkoutRun(raceId);
        if (null == result) {
            MobileLog.e(SubmitDialog.class, "Cannot load run by " + raceId);
            dismiss();
            return;
        }

        setResults(view, result);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only fills the summary views; this dialog has no result buttons to wire.
     */
    private void setResults(View view, WorkoutRun result) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_race_category_title);
        String title = String.format(Locale.getDefault(), getString(R.string.vr_run_results_category_title), result.getWorkout().getName());
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(title);
        // Bold starts at index 13 of the formatted title and spans the workout name's length; for
        // example, a 4-character name bolds indices 13 to 16. A shorter formatted title makes
        // setSpan throw.
        strBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                13,
                13 + result.getWorkout().getName().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.setText(strBuilder);

        TextView tvTotalTime = (TextView) view.findViewById(R.id.tv_run_duration);
        tvTotalTime.setText((StopWatchFormat.getHumanStopWatchTimer(result.getDuration())));

        TextView tvPaceValue = (TextView) view.findViewById(R.id.run_results_avg_pace);
        TextView tvPaceUnit = (TextView) view.findViewById(R.id.run_results_avg_pace_unit);

        UnitConversion conv = new UnitConversion();
        tvPaceValue.setText(conv.getPace(getContext(), result.getAvgPace(), R.string.vr_race_run_pace));
        tvPaceUnit.setText(conv.getPaceUnitText(getContext(), "pace"));
    }

    /**
     * Text and stroke get the full color, and the ripple gets it at alpha 20 of 255, e.g.
     * 0xFF112233 becomes 0x14112233.
     */
    public static void setOutlineButtonColor(MaterialButton btn, int color) {
        ColorStateList pressedState = getPressedState(color);
        int mColor = ColorUtils.setAlphaComponent(color, 20);
        ColorStateList pressedAlphaState = getPressedState(mColor);
        btn.setTextColor(color);
        btn.setStrokeColor(pressedState);
        btn.setRippleColor(pressedAlphaState);
    }

    /**
     * The one empty state spec matches every state, so the list returns this color for pressed and
     * unpressed alike.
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
