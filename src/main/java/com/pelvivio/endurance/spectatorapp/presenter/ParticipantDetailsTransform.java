/*
 * Turns one Participant into an MOParticipantDetails view model. process() first collects the
 * stage names and stage keys and decides once whether the participant is disqualified, meaning a
 * result exists and it is marked not qualified. It then builds five nested handlers in turn. Each
 * handler does all its work in its constructor, and process() copies the handler's fields into the
 * details object. When disqualified, most times, paces and distances are replaced by blank
 * placeholder strings, and isFinished() decides whether a finish-time model or an estimated-time
 * model is produced.
 */
package com.pelvivio.endurance.spectatorapp.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.ArrayMap;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.LanguageManager;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.StageResultsEntity;
import com.pelvivio.endurance.spectatorapp.utils.TimeUtils;
import com.pelvivio.endurance.spectatorapp.view.Resources;
import com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker.ParticipantResults;
import com.pelvivio.endurance.spectatorapp.viewmodel.MOValue;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MODivisionResult;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOFinishTime;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOFinishTimeEstimated;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOParticipantBrief;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOParticipantDetails;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOSplit;
import com.pelvivio.endurance.spectatorapp.viewmodel.participant.MOStageInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

class ParticipantDetailsTransform {
    /**
     * Used both to join first and last names and as the split pattern for full names and formatted
     * clock times.
     */
    private static final String WHITE_SPACE = " ";
    private static final String ZERO = "0";
    private static final String SECTION_PREFIX = "Now: ";

    /**
     * A summed split time equal to this string is treated as no time and shown as the blank
     * placeholder.
     */
    private static final String TIME_ZERO = "00:00:00";
    /**
     * Read from resources once, when the class is initialised, and kept for the rest of the
     * process like the pace placeholder below.
     */
    private static final String TIME_BLANK = Resources.getString(R.string.participant_details_time_blank);
    private static final String PACE_BLANK = Resources.getString(R.string.participant_details_blank_holder);
    /**
     * Removes a dot followed by digits wherever it occurs, so "01:02:03.45" becomes "01:02:03".
     */
    private static final String TIME_REGEX = "\\.\\d+";
    /**
     * Joda pattern with a two-digit 12-hour hour, minutes and the half-day marker, for example
     * "09:05 PM", whose leading zero is stripped later.
     */
    private static final String TIME_FORMAT = "hh:mm aa";

    /**
     * Name of the extra row that StageResultsHandler appends after the real stage results.
     */
    private static final String STAGE_PENALTY = "Penalty";

    private static final String TRIATHLON = "Triathlon";
    private static final String DUATHLON = "Duathlon";
    /**
     * Lowercase tokens matched with contains() against lowercased stage names; SWIM also rules out
     * estimates in canEstimated.
     */
    private static final String SWIM = "swim";
    private static final String BIKE = "bike";
    private static final String RUN = "run";

    /**
     * Used as is when the entity has no gender, while a present gender is lowercased before the
     * resource lookup.
     */
    private static final String GENDER_MALE = "Male";

    /**
     * The single input that every handler reads; it is not changed here.
     */
    private final Participant mParticipant;

    /**
     * Only stores the participant, and all work happens in process().
     */
    ParticipantDetailsTransform(Participant participant) {
        mParticipant = participant;
    }

    /**
     * Builds a new details object on every call and fills it from the handlers in a fixed order.
     */
    MOParticipantDetails process() {
        MOParticipantDetails details = new MOParticipantDetails();

        List<String> stageNameList = new ArrayList<>();
        List<MOValue> moSplitList = new ArrayList<>();
        // A null stage list is replaced by an empty one, so the loop below and StageInfoHandler
        // always get a non-null list.
        List<ParticipantEntity.SplitsEntity.StageEntity> stageList = mParticipant.getStages();
        if (stageList == null) {
            stageList = new ArrayList<>();
        }
        if (!stageList.isEmpty()) {
            // Keeps stage order: each stage adds its name to stageNameList, which canEstimated
            // uses, and a value pairing its type id with its name to the split keys.
            for (ParticipantEntity.SplitsEntity.StageEntity stage : stageList) {
                String stageName = stage.getNameX();
                stageNameList.add(stageName);
                moSplitList.add(MOValue.create(stage.getTypeId(), stage.getNameX()));
            }
        }

        ParticipantEntity participantEntity = participantEntity();

        // -- Participant Details --
        boolean isQualified;
        // A missing result counts as qualified; only a present result together with a false
        // qualified flag marks the participant as disqualified.
        if (participantEntity.getResult() != null && !participantEntity.getQualified()) {
            isQualified = false; // DISQUALIFIED
        } else {
            isQualified = true;
        }

        details.setQualified(isQualified);

        // MOParticipantBrief
        BriefHandler briefHandler = new BriefHandler(participantEntity, isQualified);
        MOParticipantBrief participantBrief = MOParticipantBrief.create(
                briefHandler.displayName,
                briefHandler.firstName,
                briefHandler.lastName,
                briefHandler.course,
                briefHandler.bibNumber,
                briefHandler.wave,
                briefHandler.divisions,
                briefHandler.gender);
        details.setParticipantBrief(participantBrief);

        // MOFinishTime or MOFinishTimeEstimated
        FinishTimeHandler finishTimeHandler = new FinishTimeHandler(mParticipant, stageNameList);
        // FinishTimeHandler checks isFinished() itself, so only the fields used by the matching
        // branch here are filled and the others stay null.
        if (mParticipant.isFinished()) {
            MOFinishTime model = MOFinishTime.create(finishTimeHandler.finishTime,
                    finishTimeHandler.gunTime, finishTimeHandler.chipTime);
            details.setFinishTime(model);
        } else {
            MOFinishTimeEstimated model = MOFinishTimeEstimated.create(finishTimeHandler.showEstimatedContainer,
                    finishTimeHandler.estimatedTimeUnavailable, finishTimeHandler.estimatedResult,
                    finishTimeHandler.estimatedResultLabel, finishTimeHandler.estimatedTime,
                    finishTimeHandler.time, finishTimeHandler.suffix, finishTimeHandler.sectionTitle);
            details.setFinishTimeEstimated(model);
        }

        // List<MODivisionResult>
        DivisionResultsHandler divisionResultsHandler = new DivisionResultsHandler(mParticipant);
        // This list is never null, but it is empty when there is no result, the participant is
        // unpublished or there are no division places.
        details.setDivisionResultsList(divisionResultsHandler.divisionModelList);

        // List<MOValue>
        StageResultsHandler stageResultsHandler = new StageResultsHandler(mParticipant, isQualified);
        // Empty for participants where ParticipantResults.isMarathon is true.
        details.setStageResultsList(stageResultsHandler.stageModelList);

        // Map<String, MOStageInfo>
        StageInfoHandler stageMapHandler = new StageInfoHandler(mParticipant, stageList, isQualified);
        // May be null, because StageInfoHandler returns before creating its map when there is no
        // extended profile or no division names.
        details.setStagesMap(stageMapHandler.moStageMap);

        // Map<String, List<MOSplit>>
        SplitsHandler splitsHandler = new SplitsHandler(mParticipant, isQualified);
        // Null when the participant has not started.
        details.setSplitsMap(splitsHandler.splitMOsMap);

        // List<MOValue>
        details.setSplitKeysList(moSplitList);

        return details;
    }

    @NonNull
    private ParticipantEntity participantEntity() {
        return mParticipant.getParticipantEntity();
    }

    /**
     * True only for a non-empty section that does not contain "swim" in any case and that appears
     * exactly in the stage names; with stages ["Swim", "Bike 1", "Run"], "Bike 1" gives true,
     * while "Swim" and "bike 1" give false because list lookup is case-sensitive.
     */
    private static boolean canEstimated(String section, List<String> stageNameList) {
        return !TextUtils.isEmpty(section)
                && !section.toLowerCase().contains(SWIM)
                && stageNameList != null && stageNameList.contains(section);
    }

    /**
     * Derives the header values, such as names, course, bib, wave, divisions and gender, from the
     * participant entity.
     */
    private static class BriefHandler {

        String displayName;
        String firstName;
        String lastName;
        String course;
        String bibNumber;
        String wave;
        List<String> divisions;
        String gender;

        /**
         * Holds the flag passed in; none of the brief values are blanked because of it.
         */
        boolean isQualified;

        BriefHandler(ParticipantEntity participantEntity, boolean isQualified) {
            process(participantEntity, isQualified);
        }

        private void process(ParticipantEntity participantEntity, boolean isQualified) {
            String name = participantEntity.getName();
            String _firstName = participantEntity.getFirstName();
            String _lastName = participantEntity.getLastName();
            // A full name wins: "Ana Maria Silva" shows as is, with first name "Ana" and last name
            // "Silva", and a one-word name fills both. Without a full name, first and last are
            // joined with a space and the firstName and lastName fields stay null. If every name
            // is empty, displayName stays null.
            boolean isEmptyName = TextUtils.isEmpty(name);
            boolean isEmptyFirstLastName = TextUtils.isEmpty(_firstName) && TextUtils.isEmpty(_lastName);
            if (!isEmptyName || !isEmptyFirstLastName) {
                if (isEmptyName) {
                    displayName = _firstName + WHITE_SPACE + _lastName;
                } else {
                    displayName = name;
                    String[] nameParts = name.split(WHITE_SPACE);
                    firstName = nameParts[0];
                    lastName = nameParts[nameParts.length - 1];
                }
            }

            // The course label comes from ConfigurationManager using both the distance and the
            // sport.
            course = ConfigurationManager.loadCourseName(participantEntity.getDistance(), participantEntity.getSport());
            bibNumber = participantEntity.getBibNumber();
            // Wave and divisions stay null when the entity has no extended profile.
            wave = participantEntity.getExtProfile() != null ? participantEntity.getExtProfile().getWave() : null;
            divisions = participantEntity.getExtProfile() != null ? participantEntity.getExtProfile().getDivisions() : null;
            // The gender text is a resource looked up by key, not the raw value.
            gender = Resources.getStringByKey(participantEntity.getGender() != null ? participantEntity.getGender().toLowerCase() : GENDER_MALE);
            this.isQualified = isQualified;
        }

        /**
         * Lists the computed brief fields; isQualified is not included.
         */
        @Override
        public String toString() {
            return "BriefHandler{"
                    + "displayName='" + displayName + '\''
                    + ", firstName='" + firstName + '\''
                    + ", lastName='" + lastName + '\''
                    + ", course='" + course + '\''
                    + ", bibNumber='" + bibNumber + '\''
                    + ", wave='" + wave + '\''
                    + ", divisions=" + divisions
                    + ", gender='" + gender + '\''
                    + '}';
        }
    }


    /**
     * Holds two groups of fields: finish, gun and chip times for finished participants, and the
     * estimate fields for everyone else. Only one group is filled per participant.
     */
    private static class FinishTimeHandler {

        String finishTime;
        String gunTime;
        String chipTime;

        boolean showEstimatedContainer;
        boolean estimatedTimeUnavailable;
        String estimatedResult;
        String estimatedResultLabel;
        String estimatedTime;
        String time;
        String suffix;
        String sectionTitle;

        FinishTimeHandler(Participant participant, List<String> stageNameList) {

            ParticipantEntity participantEntity = participant.getParticipantEntity();

            boolean isQualified;
            // Applies the same disqualification rule as process() to the participant's own entity.
            if (participantEntity.getResult() != null && !participantEntity.getQualified()) {
                isQualified = false; // DISQUALIFIED
            } else {
                isQualified = true;
            }

            if (participant.isFinished()) {
                processFinishTime(participant, isQualified);
            } else {
                processEstimatedFinishTime(participant, stageNameList, isQualified);
            }
        }

        /**
         * A disqualified finisher gets the blank placeholder for all three times. Gun and chip
         * times stay null when there is no result.
         */
        private void processFinishTime(Participant participant, boolean isQualified) {

            String blank = Resources.getString(R.string.participant_details_time_blank);
            finishTime = isQualified ? participant.getFinishTime() : blank;
            ParticipantEntity.ResultEntity result = participant.getParticipantEntity().getResult();
            if (result != null) {
                gunTime = isQualified ? result.getGunTime() : blank;
                chipTime = isQualified ? result.getChipTime() : blank;
            }
        }

        /**
         * initEstimatedContent runs first, so the section title, label and container flag are set
         * even when an early return below leaves time and suffix null.
         */
        private void processEstimatedFinishTime(Participant participant, List<String> stageNameList, boolean isQualified) {

            initEstimatedContent(participant, stageNameList);

            ParticipantEntity.ResultEntity result = participant.getParticipantEntity().getResult();
            estimatedTime = result == null ? null : result.getEstimateTime();

            // With no estimate in the result, time and suffix stay null.
            if (TextUtils.isEmpty(estimatedTime)) {
                return;
            }

            DateTime dateTime = participant.getEstimatedFinishTime();
            if (dateTime == null) {
                return;
            }

            Locale locale = LanguageManager.getDefaultlLocale();
            // For example 21:05 formats as "09:05 PM", loses the leading zero to become "9:05 PM",
            // and then splits into "9:05" and "PM".
            String timeStr = dateTime.toString(TIME_FORMAT, locale);

            if (timeStr != null && timeStr.startsWith(ZERO)) {
                timeStr = timeStr.substring(1);
            }

            // An empty formatted string gives the blank time and an empty suffix.
            if (TextUtils.isEmpty(timeStr)) {
                time = TIME_BLANK;
                suffix = "";
                return;
            }

            // If the formatted text has no space, only one part exists, and time and suffix stay
            // null.
            String[] parts = timeStr.split(WHITE_SPACE);
            if (parts.length > 1) {
                String formatTime = parts[0];
                // A disqualified participant gets the blank placeholder for both the clock part
                // and the half-day marker.
                time = isQualified ? formatTime.replaceAll(TIME_REGEX, "") : TIME_BLANK;

                String formatSuffix = parts[1];
                suffix = isQualified ? formatSuffix.replaceAll(TIME_REGEX, "") : TIME_BLANK;

                // When both parts are the placeholder, as for a disqualified participant, the
                // suffix is cleared so the placeholder is shown only once.
                if (time.equals(TIME_BLANK) && suffix.equals(TIME_BLANK)) {
                    suffix = "";
                }
            }
        }

        /**
         * Sets the section title, the label and value shown in the estimate slot, and whether the
         * estimate container is visible.
         */
        private void initEstimatedContent(Participant participant, List<String> stageNameList) {

            ParticipantEntity.ResultEntity result = participant.getParticipantEntity().getResult();
            String estimateTime = result != null ? result.getEstimateTime() : null;

            boolean trackedTriathlon = ParticipantResults.isMarathon(participant);

            String section = participant.getSection();

            // The "Now: " title is built only for participants where isMarathon is false and a
            // section is known.
            if (!trackedTriathlon && !TextUtils.isEmpty(section)) {
                sectionTitle = SECTION_PREFIX + section;
            }

            // Without an estimate for the current section, the next section is shown instead
            estimatedTimeUnavailable = !trackedTriathlon && !canEstimated(section, stageNameList);
            // For isMarathon participants estimatedTimeUnavailable is always false, so they get
            // the estimated-result label. For others in a section like "Swim", the "next is" label
            // and the next section are shown instead.
            if (!estimatedTimeUnavailable) {
                estimatedResultLabel = Resources.getString(R.string.participant_details_estimated_result);
                estimatedResult = estimateTime;
            } else {
                estimatedResultLabel = Resources.getString(R.string.next_is);
                estimatedResult = participant.getNextSection();
            }

            // With the GPS data engine on, the container is hidden whatever the tracking state.
            if (ConfigurationManager.isUseGpsDataEngine()) {
                showEstimatedContainer = false;
            } else {
                showEstimatedContainer = trackedTriathlon || participant.canBeTracked();
            }
        }
    }

    /**
     * Builds one entry per overall division place from the main result.
     */
    private static class DivisionResultsHandler {

        List<MODivisionResult> divisionModelList;

        DivisionResultsHandler(Participant participant) {
            process(participant);
        }

        private void process(Participant participant) {
            ParticipantEntity participantEntity = participant.getParticipantEntity();

            // The list is created before any early return, so callers never get null.
            divisionModelList = new ArrayList<>();

            ParticipantEntity.ResultEntity mainResult = participantEntity.getResult();
            if (mainResult == null) {
                return;
            }

            // Unpublished results produce no division entries even when places exist.
            if (!participant.isPublished()) {
                return;
            }

            List<ParticipantEntity.ResultEntity.DivisionPlaceEntity> divisionPlaceList = mainResult.getDivisionPlace();
            if (divisionPlaceList == null || divisionPlaceList.isEmpty()) {
                return;
            }

            // Keeps the server order and passes place and total through as numbers without
            // formatting.
            for (ParticipantEntity.ResultEntity.DivisionPlaceEntity divisionPlace : divisionPlaceList) {
                String divisionName = divisionPlace.getName();
                int place = divisionPlace.getPlace();
                int totalCount = divisionPlace.getTotal();
                MODivisionResult divisionModel = MODivisionResult.create(divisionName, place, totalCount);
                divisionModelList.add(divisionModel);
            }
        }
    }

    /**
     * Builds a name and time row for each overall stage result, plus a final penalty row.
     */
    private static class StageResultsHandler {

        List<MOValue> stageModelList;

        StageResultsHandler(Participant participant, boolean isQualified) {
            process(participant, isQualified);
        }

        private void process(Participant participant, boolean isQualified) {

            ParticipantEntity participantEntity = participant.getParticipantEntity();

            stageModelList = new ArrayList<>();

            // Participants where isMarathon is true get no stage rows.
            boolean trackedTriathlon = ParticipantResults.isMarathon(participant);
            if (trackedTriathlon) {
                return;
            }

            List<StageResultsEntity> stageResultList = participantEntity.getStageResults();
            if (stageResultList == null || stageResultList.isEmpty()) {
                return;
            }

            ParticipantEntity.ResultEntity resultEntity = participantEntity.getResult();
            // Without a result entity the penalty time is an empty string.
            String penaltyTime = resultEntity != null ? resultEntity.getPenaltyTime() : "";
            // Copied so that appending the penalty row leaves the participant's own list
            // untouched.
            stageResultList = new ArrayList<>(stageResultList);
            // Appended last so it follows the real stages; its time goes through the same blanking
            // as every other row below.
            stageResultList.add(new StageResultsEntity(STAGE_PENALTY, penaltyTime));

            for (StageResultsEntity stageResult : stageResultList) {
                StageResultsEntity.ResultEntity result = stageResult.getResultX();
                String finishTime = result != null ? result.getFinishTime() : "";
                // For example, a stage with finish time "01:10:00" keeps it when qualified, but
                // becomes the blank placeholder when its time is empty or the participant is
                // disqualified.
                if (TextUtils.isEmpty(finishTime) || !isQualified) {
                    finishTime = TIME_BLANK;
                }

                MOValue stageModel = MOValue.create(stageResult.getName(), finishTime);
                stageModelList.add(stageModel);
            }
        }
    }

    /**
     * Builds stage info keyed by stage type id in two passes. The first pass builds an entry per
     * listed stage from its splits, and the second pass overwrites pace, section time and
     * divisions from the participant's own stage results.
     */
    private static class StageInfoHandler {

        Map<String, MOStageInfo> moStageMap;

        StageInfoHandler(Participant participant, List<ParticipantEntity.SplitsEntity.StageEntity> stageList, boolean isQualified) {
            process(participant, stageList, isQualified);
        }

        private void process(Participant participant, List<ParticipantEntity.SplitsEntity.StageEntity> stageList, boolean isQualified) {
            ParticipantEntity.ExtProfileEntity extProfileEntity = participant.getExtProfile();
            if (extProfileEntity == null) {
                return;
            }

            List<String> names = extProfileEntity.getDivisions();
            if (names == null || names.isEmpty()) {
                return;
            }

            // Used with get() and keySet() below, and looked up by stage type id.
            Map<String, List<ParticipantEntity.SplitsEntity>> stageSplitsMap = participant.getStageSplits();
            moStageMap = new ArrayMap<>();

            if (stageList != null) {
                for (ParticipantEntity.SplitsEntity.StageEntity stage : stageList) {
                    String stageName = stage.getNameX();
                    String stageId = stage.getTypeId();

                    List<ParticipantEntity.SplitsEntity> splitList = stageSplitsMap.get(stageId);

                    // Built locally from the stage name, id, division names and the negated
                    // qualified flag, and every first-pass value is derived from it rather than
                    // from the participant's stage results.
                    StageResultsEntity stageResult = new StageResultsEntity(stageName, stageId, names, !isQualified);

                    boolean isStageQualified = isStageQualified(stageResult);

                    @StringRes int icon = stageIcon(stageResult);
                    String totalDistance = stageDistance(splitList, isStageQualified);
                    String pace = stagePace(stageResult, isStageQualified);
                    String secTime = stageSecTime(stageResult, splitList, isStageQualified);
                    String totalTime = stageTotalTime(splitList, isStageQualified);
                    List<MOValue> divisions = stageDivisions(stageResult);
                    MOStageInfo moStage = MOStageInfo.create(icon, totalDistance, pace, secTime,
                            totalTime, divisions, isStageQualified);
                    // A repeated type id overwrites the earlier entry for that id.
                    moStageMap.put(stageId, moStage);
                }
            }

            // Update pace, time and divisions data from the stage results
            List<StageResultsEntity> stageResultList = participant.getParticipantEntity().getStageResults();
            if (stageResultList == null || stageResultList.isEmpty()) {
                return;
            }

            for (StageResultsEntity stageResult : stageResultList) {

                if (stageResult == null) {
                    continue;
                }

                String stageId = stageResult.getTypeId();

                // Results whose type id has no splits, or no entry from the first pass, are
                // skipped.
                Set<String> stageKeys = stageSplitsMap.keySet();
                if (!stageKeys.contains(stageId)) {
                    continue;
                }

                MOStageInfo moStage = moStageMap.get(stageId);
                if (moStage == null) {
                    continue;
                }

                List<MOValue> moResultList = stageDivisions(stageResult);
                // Divisions are replaced only by a non-empty list. Pace is always replaced, even
                // with null, and section time only when a result exists.
                if (moResultList != null && !moResultList.isEmpty()) {
                    moStage.setDivisions(moResultList);
                }

                // This pass uses the participant-wide flag, not the per-stage one from the first
                // pass.
                String pace = stagePace(stageResult, isQualified);
                moStage.setPace(pace);

                StageResultsEntity.ResultEntity result = stageResult.getResultX();
                if (result != null) {
                    String secTime = result.getFinishTime();
                    if (secTime == null || !isQualified) {
                        secTime = TIME_BLANK;
                    }
                    moStage.setSecTime(secTime);
                }
            }
        }

        /**
         * Adds the split distances with BigDecimal and takes the unit from the first split that
         * has one; for example 1.5 and 2.5 in "km" give "4.0km". It returns null for no splits,
         * and a zero total, which a disqualified stage always gets, gives the pace placeholder.
         */
        private String stageDistance(@Nullable List<ParticipantEntity.SplitsEntity> splitList, boolean isQualified) {
            if (splitList == null || splitList.isEmpty()) {
                return null;
            }

            BigDecimal distance = BigDecimal.ZERO;
            String unit = "";

            if (isQualified) {
                for (ParticipantEntity.SplitsEntity split : splitList) {
                    if (split == null) {
                        continue;
                    }

                    distance = distance.add(BigDecimal.valueOf(split.getDistance()));
                    if (TextUtils.isEmpty(unit)) {
                        unit = split.getUnit();
                    }
                }
            }

            return distance.signum() == 0 ? PACE_BLANK : distance.toPlainString() + unit;
        }

        /**
         * Returns the total time of the last split that has one, scanning backwards. It gives the
         * blank placeholder when disqualified or when no split has a total, and null when there
         * are no splits.
         */
        private String stageTotalTime(List<ParticipantEntity.SplitsEntity> splitList, boolean isQualified) {

            if (splitList == null || splitList.isEmpty()) {
                return null;
            }

            String time = TIME_BLANK;
            if (isQualified) {
                // Reverses a copy so the caller's split order is unchanged.
                List<ParticipantEntity.SplitsEntity> reversedSplits = new ArrayList<>(splitList);
                Collections.reverse(reversedSplits);

                for (ParticipantEntity.SplitsEntity split : reversedSplits) {
                    if (split == null) {
                        continue;
                    }

                    String totalTime = split.getTotalTime();
                    if (!TextUtils.isEmpty(totalTime)) {
                        time = totalTime;
                        break;
                    }
                }
            }

            return time;
        }

        /**
         * A missing entity or result counts as qualified; only an explicit disqualification
         * returns false.
         */
        private boolean isStageQualified(StageResultsEntity stageResult) {
            if (stageResult == null) {
                return true;
            }

            StageResultsEntity.ResultEntity result = stageResult.getResultX();
            if (result == null) {
                return true;
            }

            return !result.isDisqualified();
        }

        /**
         * Checks swim, then bike, then run, so a name like "Swim-Run" gets the swim icon; 0 means
         * no icon.
         */
        @StringRes
        private int stageIcon(StageResultsEntity stageResult) {
            if (stageResult == null) {
                return 0;
            }

            String name = stageResult.getName();
            if (TextUtils.isEmpty(name)) {
                return 0;
            }

            String tempStageName = name.toLowerCase();
            if (tempStageName.contains(SWIM)) {
                return R.string.icon_swim;
            }

            if (tempStageName.contains(BIKE)) {
                return R.string.icon_bike;
            }

            if (tempStageName.contains(RUN)) {
                return R.string.icon_run;
            }

            return 0;
        }

        /**
         * Returns null without a result, otherwise the display pace, or the placeholder when it is
         * missing or the stage is disqualified.
         */
        private String stagePace(StageResultsEntity stageResult, boolean isQualified) {
            if (stageResult == null) {
                return null;
            }

            StageResultsEntity.ResultEntity result = stageResult.getResultX();
            if (result == null) {
                return null;
            }

            String pace = result.getDisplayPace();
            if (pace == null || !isQualified) {
                pace = PACE_BLANK;
            }

            return pace;
        }

        /**
         * Prefers the result's finish time and falls back to the summed split times only when that
         * time is the blank placeholder; for a disqualified stage the fallback still ends in the
         * placeholder.
         */
        private String stageSecTime(StageResultsEntity stageResult, List<ParticipantEntity.SplitsEntity> splitList, boolean isQualified) {
            if (stageResult == null) {
                return null;
            }

            StageResultsEntity.ResultEntity result = stageResult.getResultX();
            if (result == null) {
                return null;
            }

            String secTime = result.getFinishTime();
            if (secTime == null || !isQualified) {
                secTime = TIME_BLANK;
            }

            if (!TIME_BLANK.equals(secTime)) {
                return secTime;
            }

            if (splitList == null || splitList.isEmpty()) {
                return secTime;
            }

            List<String> splitTimes = new ArrayList<>();
            for (ParticipantEntity.SplitsEntity split : splitList) {
                splitTimes.add(split.getSplitTime());
            }

            // The first split is dropped before summing, just as transformSplitList skips index 0;
            // the non-empty check above ensures the removal has an element.
            splitTimes.remove(0);
            secTime = TimeUtils.totalPace(splitTimes);

            // An empty or all-zero sum is shown as the placeholder.
            if (TextUtils.isEmpty(secTime)
                    || TIME_ZERO.equals(secTime)
                    || !isQualified) {
                return TIME_BLANK;
            }

            return secTime;
        }

        /**
         * Returns null when there is no result or no division places. Null entries are skipped,
         * and a place of 0 is shown as the pace placeholder instead of "0".
         */
        private List<MOValue> stageDivisions(StageResultsEntity stageResult) {
            if (stageResult == null) {
                return null;
            }

            StageResultsEntity.ResultEntity result = stageResult.getResultX();
            if (result == null) {
                return null;
            }

            List<ParticipantEntity.ResultEntity.DivisionPlaceEntity> resultDivisions = result.getDivisionPlace();
            if (resultDivisions == null || resultDivisions.isEmpty()) {
                return null;
            }

            List<MOValue> divisionModelList = new ArrayList<>();

            for (ParticipantEntity.ResultEntity.DivisionPlaceEntity division : resultDivisions) {

                if (division == null) {
                    continue;
                }

                int place = division.getPlace();
                MOValue moResult = MOValue.create(division.getName(), place == 0 ? PACE_BLANK : String.valueOf(place));
                divisionModelList.add(moResult);
            }

            return divisionModelList;
        }

        private void stageDivisionByResult(StageResultsEntity stageResult, boolean isQualified) {
            if (stageResult == null) {
                return;
            }

            StageResultsEntity.ResultEntity result = stageResult.getResultX();
            if (result == null) {
                return;
            }

            String pace = result.getDisplayPace();
            if (pace == null || !isQualified) {
                pace = PACE_BLANK;
            }

            String secTime = result.getFinishTime();
            if (secTime == null || !isQualified) {
                secTime = TIME_BLANK;
            }
        }
    }

    /**
     * Builds the split rows for each stage, keyed like the participant's stage-splits map.
     */
    private static class SplitsHandler {

        Map<String, List<MOSplit>> splitMOsMap;

        SplitsHandler(Participant participant, boolean isQualified) {
            process(participant, isQualified);
        }

        private void process(Participant participant, boolean isQualified) {

            // Before the start the map stays null rather than empty.
            if (!participant.isStarted()) {
                return;
            }

            splitMOsMap = new ArrayMap<>();

            boolean trackedTriathlon = ParticipantResults.isMarathon(participant);

            Map<String, List<ParticipantEntity.SplitsEntity>> stageSplitsMap = participant.getStageSplits();

            // Participants where isMarathon is true get all of getSplits() under the first key the
            // stage map yields, or under "" when the map is empty.
            if (trackedTriathlon) {
                String stageName = "";
                if (stageSplitsMap != null && !stageSplitsMap.isEmpty()) {
                    Iterator<String> keys = stageSplitsMap.keySet().iterator();
                    stageName = keys.next();
                }

                List<ParticipantEntity.SplitsEntity> splitList = participant.getSplits();
                if (splitList == null || splitList.isEmpty()) {
                    return;
                }

                splitMOsMap.put(stageName, transformSplitList(splitList, isQualified));
            } else {
                if (stageSplitsMap == null || stageSplitsMap.isEmpty()) {
                    return;
                }

                Set<String> stageNames = stageSplitsMap.keySet();
                // Each stage key with a non-empty split list gets its own row list; empty or null
                // lists get no key.
                for (String name : stageNames) {
                    List<ParticipantEntity.SplitsEntity> value = stageSplitsMap.get(name);
                    if (value == null || value.isEmpty()) {
                        continue;
                    }

                    splitMOsMap.put(name, transformSplitList(value, isQualified));
                }
            }
        }

        /**
         * Starts at index 1, so n splits give n - 1 rows and a single split gives an empty list.
         */
        private List<MOSplit> transformSplitList(List<ParticipantEntity.SplitsEntity> splitList, boolean isQualified) {
            List<MOSplit> modelList = new ArrayList<>();
            for (int i = 1; i < splitList.size(); i++) {
                MOSplit model = transformSplit(splitList.get(i), isQualified);
                modelList.add(model);
            }

            return modelList;
        }

        /**
         * The split's name becomes the row label. Split and total times lose any fractional part,
         * for example "00:12:34.56" becomes "00:12:34", while pace is passed through unstripped.
         * Disqualification or a missing value gives the placeholder.
         */
        private MOSplit transformSplit(ParticipantEntity.SplitsEntity split, boolean isQualified) {

            String unit = split.getName();

            String pace = split.getDisplayPace();
            if (TextUtils.isEmpty(pace) || !isQualified) {
                pace = TIME_BLANK;
            }

            String splits = split.getSplitTime();
            if (!TextUtils.isEmpty(splits) && isQualified) {
                splits = splits.replaceAll(TIME_REGEX, "");
            } else {
                splits = TIME_BLANK;
            }

            String total = split.getTotalTime();
            if (!TextUtils.isEmpty(total) && isQualified) {
                total = total.replaceAll(TIME_REGEX, "");
            } else {
                total = TIME_BLANK;
            }

            return MOSplit.create(unit, splits, pace, total);
        }
    }
}
