/*
 * Builds a serializable summary of one participant's race results for display. It holds the finish
 * time or running duration, average pace with its unit, distance with its unit, division placings
 * and per-stage paces, plus an image path that is set separately. parse fills divisions and stage
 * paces first, then distance, time and, for single-sport races, a pace computed from the splits.
 * Finally the result's own finish time and display pace override those values. Everything is
 * stored as display strings, and times become minutes and seconds marked with primes.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget.sticker;

import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.model.Participant;
import com.pelvivio.endurance.spectatorapp.model.pojo.ParticipantEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.StageResultsEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ParticipantResults implements Serializable {
    private static final String TRIATHLON = "Triathlon";
    private static final String DUATHLON = "Duathlon";
    /**
     * Not filled by parse; only setKmlBmpPath assigns it.
     */
    private String kmlBmpPath;
    private String finishTime;
    private String duration;
    private String avgPace;
    private String avgPaceUnit;
    private String distance;
    private String distanceUnit;
    private List<DivisionResults> divisions;
    private List<PaceResults> paceResults;

    private ParticipantResults() {
    }

    /**
     * Splits at the first slash, keeping the slash in the unit and removing spaces from the value,
     * so "8:30 /mi" gives "8:30" and "/mi". Returns null for empty input, or when the slash is
     * missing or is the first character.
     */
    private static String[] splitValueAndUnit(String paceValue) {
        if (!TextUtils.isEmpty(paceValue)) {
            int index = paceValue.indexOf("/");
            if (index > 0) {
                String value = paceValue.substring(0, index);
                String unit = paceValue.substring(index);
                return new String[] { value.replaceAll(" ", ""), unit };
            }
        }
        return null;
    }

    /**
     * Returns an instance with every field null, for callers that have no participant to parse.
     */
    public static ParticipantResults create() {
        return new ParticipantResults();
    }

    /**
     * Returns null when the participant has no result. The two helpers run first. When the result
     * has a finish time, it replaces any computed finish time, the duration is cleared, and a
     * parsable display pace replaces the computed pace.
     */
    public static ParticipantResults parse(Participant participant) {
        ParticipantEntity.ResultEntity result = participant.getResult();
        if (result == null) {
            return null;
        }
        ParticipantResults results = new ParticipantResults();
        parseDivisionsAndPaces(participant, results);
        parsePaceAndDistanceDuration(participant, results);

        if (!TextUtils.isEmpty(result.getFinishTime())) {
            results.finishTime = result.getFinishTime();

            String[] values = splitValueAndUnit(result.getDisplayPace());
            if (values != null) {
                results.avgPace = getTimeString(values[0]);
                results.avgPaceUnit = values[1];
            }
            results.duration = null;
        }
        return results;
    }

    /**
     * Overall division places are used only for published participants. Each stage then adds a
     * pace entry titled with the stage name plus " pace", and its own division places prefixed
     * with the stage name. Both lists are always assigned, though they may be empty.
     */
    private static void parseDivisionsAndPaces(Participant participant,
            ParticipantResults results) {
        ParticipantEntity.ResultEntity result = participant.getResult();
        ParticipantEntity participantEntity = participant.getParticipantEntity();
        List<DivisionResults> divisionResults = new ArrayList<>();
        List<PaceResults> paceResults = new ArrayList<>();

        if (participant.isPublished()) {
            List<ParticipantEntity.ResultEntity.DivisionPlaceEntity> divisionPlaceEntities =
                    result.getDivisionPlace();
            if (divisionPlaceEntities != null && !divisionPlaceEntities.isEmpty()) {
                for (ParticipantEntity.ResultEntity.DivisionPlaceEntity divisionPlaceEntity : divisionPlaceEntities) {
                    DivisionResults divisionResult = new DivisionResults(
                            divisionPlaceEntity.getName(),
                            String.valueOf(divisionPlaceEntity.getPlace()));
                    divisionResults.add(divisionResult);
                }
            }
        }
        if (participantEntity != null) {
            List<StageResultsEntity> stageResultsEntities = participantEntity.getStageResults();
            if (stageResultsEntities != null) {
                for (StageResultsEntity stageResultsEntity : stageResultsEntities) {
                    StageResultsEntity.ResultEntity stageResult =
                            stageResultsEntity.getResultX();
                    String[] values = splitValueAndUnit(stageResult.getDisplayPace());
                    if (values != null) {
                        paceResults.add(new PaceResults(values[0], values[1],
                                stageResultsEntity.getName() + " pace"));
                    }
                    List<ParticipantEntity.ResultEntity.DivisionPlaceEntity> stageDivisionPlaceEntities =
                            stageResult.getDivisionPlace();
                    if (stageDivisionPlaceEntities != null) {
                        for (ParticipantEntity.ResultEntity.DivisionPlaceEntity stageDivisionPlaceEntity : stageDivisionPlaceEntities) {
                            DivisionResults divisionResult = new DivisionResults(
                                    stageResultsEntity.getName() + " " + stageDivisionPlaceEntity
                                            .getName(), String.valueOf(
                                    stageDivisionPlaceEntity.getPlace()));
                            divisionResults.add(divisionResult);
                        }
                    }
                }
            }
        }
        results.divisions = divisionResults;
        results.paceResults = paceResults;
    }

    /**
     * Only started participants get values. Single-sport races read the splits under the first
     * stage's type id; triathlon and duathlon read the participant's plain split list.
     */
    private static void parsePaceAndDistanceDuration(Participant participant,
            ParticipantResults results) {
        boolean isMarathon = isMarathon(participant);
        List<ParticipantEntity.SplitsEntity.StageEntity> stageEntities = participant.getStages();
        String marathonRunKey = "";
        if (stageEntities != null && !stageEntities.isEmpty()) {
            ParticipantEntity.SplitsEntity.StageEntity stageEntity = stageEntities.get(0);
            marathonRunKey = stageEntity.getTypeId();
        }
        Map<String, List<ParticipantEntity.SplitsEntity>> stageSplitsMap = participant
                .getStageSplits();
        if (participant.isStarted()) {
            String unit = null;
            String totalTime = null;
            String perMileUnit = null;
            double totalMiles = 0;
            boolean finished = false;
            List<ParticipantEntity.SplitsEntity> splits;
            if (!isMarathon) {
                splits = participant.getSplits();
            } else {
                splits = stageSplitsMap.get(marathonRunKey);
            }
            if (splits != null) {
                int size = splits.size();
                boolean validTotalTime = false;
                // Walk back from the latest split; distance is summed from the last split with a total time
                for (int i = size - 1; i >= 0; i--) {
                    ParticipantEntity.SplitsEntity splitsEntity = splits.get(i);
                    if (!validTotalTime) {
                        validTotalTime =
                                !(splitsEntity.getUtcTime() == null
                                        || splitsEntity.getTotalTime() == null
                                        || splitsEntity.getUnit() == null);
                        if (validTotalTime) {
                            // finished is true only when the latest split itself is complete. For
                            // example, with three splits where the last lacks a UTC time, split 1
                            // supplies the total time as a running duration, and the distance is
                            // split 1 plus split 0.
                            finished = i == size - 1;

                            totalTime = splitsEntity.getTotalTime();
                            unit = splitsEntity.getUnit();
                        }
                    }
                    if (validTotalTime) {
                        totalMiles += splitsEntity.getDistance();
                    }
                    // Because the loop runs backwards, perMileUnit ends up holding the unit of the
                    // earliest split that has a parsable pace.
                    String[] values = splitValueAndUnit(splitsEntity.getDisplayPace());
                    if (values != null) {
                        perMileUnit = values[1];
                    }
                }
            }
            // Rounds half up to two decimals, so 26.2188 becomes 26.22. String.valueOf then drops
            // trailing zeros, so 13.10 is shown as "13.1".
            double roundedMiles =
                    new BigDecimal(totalMiles).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            results.distance = String.valueOf(roundedMiles);
            results.distanceUnit = unit;
            if (finished) {
                results.finishTime = totalTime;
            } else {
                results.duration = totalTime;
            }
            int time = getSplitTime(totalTime);
            // The pace is computed only for single-sport races with a positive distance and time,
            // in seconds per distance unit. For example, 3723 seconds over 6.2 gives 600.48, which
            // is truncated to 600 and shown as "10’0’’". If no pace unit was seen, it falls back
            // to the split unit.
            if (isMarathon && roundedMiles > 0 && time > 0) {
                if (perMileUnit != null) {
                    results.avgPaceUnit = perMileUnit;
                } else {
                    results.avgPaceUnit = unit;
                }
                double pace = (time) / roundedMiles;
                if (results.avgPaceUnit != null && pace > 0) {
                    results.avgPace = (getTimeString((int) pace));
                }
            }
        }
    }

    /**
     * Converts seconds to minutes and seconds without zero padding, so 65 gives "1’5’’". Under a
     * minute, only seconds are shown.
     */
    private static String getTimeString(int time) {
        String timeStr;
        int min = time / 60;
        int sec = time - min * 60;

        if (min > 0) {
            timeStr = String.format(Locale.US, "%d’%d’’", min, sec);
        } else {
            timeStr = String.format(Locale.US, "%d’’", sec);
        }
        return timeStr;
    }

    private static String getTimeString(String timeStr) {
        return getTimeString(getSplitTime(timeStr));
    }

    /**
     * Parses "h:m:s", "m:s" or plain seconds into seconds, so "1:02:03" becomes 3723. Empty input
     * and any other number of sections give 0. A section that is not an integer throws
     * NumberFormatException from Integer.parseInt.
     */
    private static int getSplitTime(String time) {
        int splitTime = 0;
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String[] sections = time.split(":");
        if (sections.length == 3) {
            splitTime = Integer.parseInt(sections[2]) + Integer.parseInt(
                    sections[1]) * 60 + Integer.parseInt(sections[0]) * 60 * 60;
        } else if (sections.length == 2) {
            splitTime =
                    Integer.parseInt(sections[1]) + Integer.parseInt(sections[0]) * 60;
        } else if (sections.length == 1) {
            splitTime = Integer.parseInt(sections[0]);
        }
        return splitTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getAvgPace() {
        return avgPace;
    }

    public String getAvgPaceUnit() {
        return avgPaceUnit;
    }

    public List<DivisionResults> getDivisions() {
        return divisions;
    }

    public String getDistance() {
        return distance;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public String getKmlBmpPath() {
        return kmlBmpPath;
    }

    public void setKmlBmpPath(String kmlBmpPath) {
        this.kmlBmpPath = kmlBmpPath;
    }

    public List<PaceResults> getPaceResults() {
        return paceResults;
    }

    /**
     * True when any display field is set. The distance counts only together with its unit, and a
     * duration alone does not count.
     */
    public boolean hasData() {
        return !TextUtils.isEmpty(kmlBmpPath) || !TextUtils.isEmpty(finishTime)
                || !TextUtils.isEmpty(avgPace) || !(TextUtils.isEmpty(distance) || TextUtils.isEmpty(
                distanceUnit))
                || (divisions != null && !divisions.isEmpty()) || (paceResults != null && !paceResults
                .isEmpty());
    }

    /**
     * Treats a null participant, an empty sport, and any sport other than triathlon or duathlon
     * (compared case-insensitively) as a single-sport race.
     */
    public static boolean isMarathon(Participant participant) {
        if (participant == null) {
            return true;
        }
        String sport = participant.getSport();
        return TextUtils.isEmpty(sport) || !(TRIATHLON.equalsIgnoreCase(
                sport) || DUATHLON.equalsIgnoreCase(sport));
    }

    /**
     * One placing row: the division label and the place, both as text.
     */
    public static class DivisionResults implements Serializable {
        private String division;
        private String place;

        public DivisionResults(String division, String place) {
            this.division = division;
            this.place = place;
        }

        public String getDivision() {
            return division;
        }

        public String getPlace() {
            return place;
        }
    }

    /**
     * One stage pace row: the pace value, the unit including its slash, and a title.
     */
    public static class PaceResults implements Serializable {
        private String pace;
        private String unit;
        private String title;

        public PaceResults(String pace, String unit, String title) {
            this.pace = pace;
            this.unit = unit;
            this.title = title;
        }

        public String getPace() {
            return pace;
        }

        public String getUnit() {
            return unit;
        }

        public String getTitle() {
            return title;
        }
    }
}
