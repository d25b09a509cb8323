/*
 * Shows one race stage: a stage icon, up to three division places, distance, pace, a stage time
 * and a total time. Callers build StageInfo values, either from ready strings or from a stage
 * result plus its splits, and hand a keyed map to setData, which picks the stage to show and fills
 * the child views. StageInfo replaces missing or disqualified values with dashes or TIME_BLANK.
 * The child views are looked up in onFinishInflate, so they exist only when the view comes from a
 * layout.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.StageResultsEntity;
import com.pelvivio.endurance.spectatorapp.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StageInfoView extends LinearLayout {

    /**
     * Placeholder for a missing or unavailable time; StageInfo also treats it as not yet computed
     * when deciding whether to derive a stage time from splits.
     */
    private static final String TIME_BLANK = "--:--:--";

    private LinearLayout mDivisionList;
    private TextView mStageIcon;
    private TextView mDistance;
    private TextView mPace;
    private TextView mSecTime;
    private TextView mTotalTime;

    /**
     * Stages keyed by name; this map's iteration order decides which stage is shown when no key is
     * given.
     */
    private Map<String, StageInfo> mData;
    /**
     * Remembered across setData calls, so the one-argument overload keeps showing the same stage
     * with new data.
     */
    private String mDisplayStageKey;
    private int mThemeColor;

    public StageInfoView(Context context) {
        super(context);
    }

    public StageInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StageInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StageInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up here rather than in the constructors because they exist only
        // after inflation finishes.
        initUI();
    }

    private void initUI() {
        mDivisionList = (LinearLayout) findViewById(R.id.participant_details_stage_info_division_list);
        mStageIcon = (TextView) findViewById(R.id.participant_details_stage_icon);
        mDistance = (TextView) findViewById(R.id.participant_details_stage_info_distance);
        mPace = (TextView) findViewById(R.id.participant_details_stage_info_pace);
        mSecTime = (TextView) findViewById(R.id.participant_details_stage_info_sec_time);
        mTotalTime = (TextView) findViewById(R.id.participant_details_stage_info_total_time);
        mThemeColor = ConfigurationManager.getThemeColor();
        mStageIcon.setTextColor(mThemeColor);
    }

    public void setData(Map<String, StageInfo> data) {
        setData(data, mDisplayStageKey);
    }

    public void setData(Map<String, StageInfo> data, String displayStageKey) {
        mData = data;
        if (TextUtils.isEmpty(displayStageKey)) {
            if (mData != null && !mData.isEmpty()) {
                // With no key given, the first key the map iterates becomes the shown stage; an
                // empty or null map leaves the previous key in place.
                displayStageKey = mData.keySet().iterator().next();
                mDisplayStageKey = displayStageKey;
            }
        } else {
            mDisplayStageKey = displayStageKey;
        }
        showStage(mDisplayStageKey);
    }

    public void showStage(String stageKey) {
        // An unknown or empty key updates only the icon, guessed from the key text, and leaves the
        // other fields showing the previous stage.
        if (TextUtils.isEmpty(stageKey) || mData == null || !mData.containsKey(stageKey)) {
            showIcon(stageKey);
            return;
        }
        StageInfo info = mData.get(stageKey);
        // A key mapped to null leaves everything unchanged.
        if (info == null) {
            return;
        }
        showIcon(info.getIconId());
        // Division rows are rebuilt from scratch on every call.
        showDivisions(info.getDivisions());
        showDistance(info.getDistance());
        showPace(info.getPace());
        showSecTime(info.getSecTime());
        showTotalTime(info.getTotalTime());
    }

    private void showTotalTime(String time) {
        if (mTotalTime == null) {
            return;
        }

        mTotalTime.setText(time);
    }

    private void showSecTime(String time) {
        if (mSecTime == null) {
            return;
        }

        mSecTime.setText(time);
    }

    private void showPace(String pace) {
        if (mPace == null) {
            return;
        }

        mPace.setText(pace);
    }

    private void showDistance(String distance) {
        if (mDistance == null) {
            return;
        }

        mDistance.setText(distance);
    }

    private void showDivisions(List<Pair<String, String>> divisions) {
        // An empty or null list removes the old division rows and adds none.
        if (mDivisionList == null) {
            return;
        }

        // Child 0 of the list is kept; only rows added after it are removed.
        while (mDivisionList.getChildCount() > 1) {
            mDivisionList.removeViewAt(1);
        }
        if (divisions == null || divisions.isEmpty()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Pair<String, String> dp : divisions) {
            // The list starts with one kept child, so rows stop once four children exist: at most
            // three divisions show and the fourth and later pairs are dropped.
            if (mDivisionList.getChildCount() > 3) {
                return;
            }
            // Inflated with the list as parent for layout params but not attached, then added
            // explicitly below.
            View view = inflater.inflate(R.layout.participant_details_stage_division_item, mDivisionList, false);

            TextView label = (TextView) view.findViewById(R.id.participant_details_stage_info_division_item_label);
            if (label != null) {
                label.setText(dp.first);
            }

            TextView value = (TextView) view.findViewById(R.id.participant_details_stage_info_division_item_value);
            if (value != null) {
                value.setText(dp.second);
                value.setTextColor(mThemeColor);
            }

            mDivisionList.addView(view);
        }
    }

    private void showIcon(int iconId) {
        // An id of 0 means no icon and keeps whatever icon is shown.
        if (mStageIcon == null || iconId == 0) {
            return;
        }
        mStageIcon.setText(iconId);
    }

    private void showIcon(String stageName) {
        if (mStageIcon == null) {
            return;
        }
        if (TextUtils.isEmpty(stageName)) {
            mStageIcon.setText("");
        } else {
            // Matching is case-insensitive and ordered, so a name containing both bike and run
            // shows the bike icon; a name matching none keeps the previous icon.
            stageName = stageName.toLowerCase();
            if (stageName.contains("swim")) {
                mStageIcon.setText(R.string.icon_swim);
            } else if (stageName.contains("bike")) {
                mStageIcon.setText(R.string.icon_bike);
            } else if (stageName.contains("run")) {
                mStageIcon.setText(R.string.icon_run);
            }
        }
    }

    /**
     * Holds one stage's display strings; the entity constructor derives them, the other
     * constructors take them as given.
     */
    public static class StageInfo {

        private int iconId;

        private List<Pair<String, String>> divisions;

        private String distance;

        private String pace;

        private String secTime;

        private String totalTime;

        /**
         * Starts true, so stages built from plain values or without a result count as qualified.
         */
        private boolean isQualified = true;

        public StageInfo() {}

        public StageInfo(int iconId, String distance, String pace, String secTime, String totalTime,
                         List<Pair<String, String>> divisions) {
            this.iconId = iconId;
            this.distance = distance;
            this.pace = pace;
            this.secTime = secTime;
            this.totalTime = totalTime;
            this.divisions = divisions;
        }

        public StageInfo(StageResultsEntity stageResult, List<ParticipantEntity.SplitsEntity> splits) {
            // Qualification is set first because setResult and setSplits blank values for a
            // disqualified stage; setResult runs before setSplits so a finish time from the result
            // keeps setSecTime from deriving one from splits.
            setQualified(stageResult);
            setResult(stageResult);
            setSplits(splits);
        }

        public StageInfo(int iconId, String distance, String pace, String secTime, String totalTime) {
            this(iconId, distance, pace, secTime, totalTime, null);
        }

        public void setSplits(List<ParticipantEntity.SplitsEntity> splits) {
            // Each of the three split-derived values is set independently, so their order here
            // does not matter.
            setDistance(splits);
            setTotalTime(splits);
            setSecTime(splits);
        }

        private void setSecTime(List<ParticipantEntity.SplitsEntity> splits) {
            // calculate second times
            String secTime = getSecTime();
            if (TextUtils.isEmpty(secTime) || TIME_BLANK.equals(secTime)) {
                if (splits != null && !splits.isEmpty()) {
                    List<String> times = new ArrayList();
                    for (ParticipantEntity.SplitsEntity val : splits) {
                        times.add(val.getSplitTime());
                    }
                    // totalPace sees only the splits after the first; with a single split it gets
                    // an empty list.
                    times.remove(0); // remove the first checkpoint split
                    secTime = TimeUtils.totalPace(times);
                }
                // A zero, empty or disqualified result becomes TIME_BLANK; with no splits the
                // getter's TIME_BLANK is stored back.
                setSecTime(TextUtils.isEmpty(secTime) || "00:00:00".equals(secTime) || !isQualified ? TIME_BLANK : secTime);
            }
        }

        public void setResult(StageResultsEntity stageResult) {
            if (stageResult == null) {
                return;
            }
            // The icon is set even when the result is missing, since it depends only on the stage
            // name.
            setIconId(stageResult.getName());
            StageResultsEntity.ResultEntity result = stageResult.getResultX();
            if (result == null) {
                return;
            }
            setDivisionPlaces(result.getDivisionPlace());
            String averagePace = result.getDisplayPace();
            // A missing pace or a disqualification shows two dashes.
            setPace(averagePace == null || !isQualified ? "--" : averagePace);
            String strFinishTime = result.getFinishTime();
            // A missing finish time stores TIME_BLANK, which later lets setSecTime(splits) compute
            // the time from splits.
            setSecTime(strFinishTime == null || !isQualified ? TIME_BLANK : strFinishTime);
        }

        private void setTotalTime(List<ParticipantEntity.SplitsEntity> splits) {
            if (splits == null || splits.isEmpty()) {
                return;
            }

            String totalTime = TIME_BLANK;
            if (isQualified) {
                // Reverses a copy so the caller's list keeps its order; the last split with a
                // non-empty total wins, so totals 00:30:00, 01:05:10 and empty give 01:05:10.
                List<ParticipantEntity.SplitsEntity> copySplits = new ArrayList<>(splits);
                Collections.reverse(copySplits);
                for (ParticipantEntity.SplitsEntity val : copySplits) {
                    if (val == null) {
                        continue;
                    }
                    String time = val.getTotalTime();
                    if (!TextUtils.isEmpty(time)) {
                        totalTime = time;
                        break;
                    }
                }
            }
            // Disqualified stages store TIME_BLANK even when splits carry totals.
            setTotalTime(totalTime);
        }

        private void setDistance(List<ParticipantEntity.SplitsEntity> splits) {
            if (splits == null || splits.isEmpty()) {
                return;
            }

            BigDecimal totalDistance = BigDecimal.ZERO;
            String unit = "";
            if (isQualified) {
                for (ParticipantEntity.SplitsEntity val : splits) {
                    if (val == null) {
                        continue;
                    }

                    // BigDecimal keeps the sum of decimal distances exact; null splits are
                    // skipped.
                    totalDistance = totalDistance.add(BigDecimal.valueOf(val.getDistance()));
                    if (TextUtils.isEmpty(unit)) {
                        // The unit comes from the first split with a non-empty unit and is
                        // appended without a space.
                        unit = val.getUnit();
                    }
                }
            }

            // A zero total, including any disqualified stage, shows two dashes; toPlainString
            // keeps the number out of exponent notation.
            setDistance(totalDistance.signum() == 0 ? "--" : totalDistance.toPlainString() + unit);
        }

        private void setIconId(String stageName) {
            if (TextUtils.isEmpty(stageName)) {
                return;
            }

            stageName = stageName.toLowerCase();
            if (stageName.contains("swim")) {
                setIconId(R.string.icon_swim);
            } else if (stageName.contains("bike")) {
                setIconId(R.string.icon_bike);
            } else if (stageName.contains("run")) {
                setIconId(R.string.icon_run);
            }
        }

        private void setDivisionPlaces(List<ParticipantEntity.ResultEntity.DivisionPlaceEntity> places) {
            if (places == null || places.isEmpty()) {
                return;
            }

            List<Pair<String, String>> divisions = new ArrayList<>();

            for (ParticipantEntity.ResultEntity.DivisionPlaceEntity divisionPlace : places) {
                if (divisionPlace == null) {
                    continue;
                }

                final int place = divisionPlace.getPlace();
                // Place 0 shows as two dashes; null entries are skipped, and an empty or null list
                // leaves divisions unchanged.
                final String strPlace = place == 0 ? "--" : String.valueOf(place);

                divisions.add(new Pair<>(divisionPlace.getName(), strPlace));
            }

            setDivisions(divisions);
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public List<Pair<String, String>> getDivisions() {
            return divisions;
        }

        public void setDivisions(List<Pair<String, String>> divisions) {
            this.divisions = divisions;
        }

        public String getDistance() {
            // Empty or null distance reads as two dashes, unlike pace, which is returned as
            // stored.
            return TextUtils.isEmpty(distance) ? "--" : distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getPace() {
            return pace;
        }

        public void setPace(String pace) {
            this.pace = pace;
        }

        public String getSecTime() {
            // Empty or null reads as TIME_BLANK, which setSecTime(splits) relies on to detect an
            // unset time.
            return TextUtils.isEmpty(secTime) ? TIME_BLANK : secTime;
        }

        public void setSecTime(String secTime) {
            this.secTime = secTime;
        }

        public String getTotalTime() {
            return TextUtils.isEmpty(totalTime) ? TIME_BLANK : totalTime;
        }

        public void setTotalTime(String totalTime) {
            this.totalTime = totalTime;
        }

        private void setQualified(StageResultsEntity stageResult) {
            if (stageResult == null) {
                // A missing stage or result counts as qualified.
                isQualified = true;
                return;
            }
            StageResultsEntity.ResultEntity resultEntity = stageResult.getResultX();
            if (resultEntity == null) {
                isQualified = true;
                return;
            }
            isQualified = !resultEntity.isDisqualified();
        }
    }
}
