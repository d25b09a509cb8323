/*
 * Describes one stage's results: a name, a type id, a sequence number and a nested ResultEntity
 * with times, division places, pace, speed and a disqualified flag. The constructors build the
 * nested result either from a finish time or from a list of place strings. Each place string
 * becomes a DivisionPlaceEntity from ParticipantEntity.ResultEntity. Gson maps the result field to
 * the JSON key "result", so the Java name resultX does not appear in JSON.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StageResultsEntity {

    private String name;
    private String typeId;
    private int sequence;
    @SerializedName("result")
    private ResultEntity resultX;

    /**
     * Leaves resultX null, so callers of getResultX must handle a stage with no result.
     */
    public StageResultsEntity(String name) {
        this.name = name;
    }

    /**
     * Sets only the finish time of a new result; typeId stays null and sequence stays 0.
     */
    public StageResultsEntity(String name, String finishTime) {
        this.name = name;
        this.resultX = new ResultEntity(finishTime);
    }

    /**
     * Chains with an empty name, which the next constructor also uses as the type id.
     */
    public StageResultsEntity(List<String> divisionPlaces) {
        this("", divisionPlaces);
    }

    /**
     * Uses the name as the type id too and marks the result not disqualified; for example ("Bike",
     * places) gives name and typeId both "Bike".
     */
    public StageResultsEntity(String name, List<String> divisionPlaces) {
        this(name, name, divisionPlaces, false);
    }

    /**
     * Every list-based constructor ends here, and the nested result is always created, even when
     * divisionPlaces is null or empty.
     */
    public StageResultsEntity(String name, String typeId, List<String> divisionPlaces, boolean disqualified) {
        this.name = name;
        this.typeId = typeId;
        this.resultX = new ResultEntity(divisionPlaces, disqualified);
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public ResultEntity getResultX() {
        return resultX;
    }

    public void setResultX(ResultEntity resultX) {
        this.resultX = resultX;
    }

    public static class ResultEntity {

        private String finishTime;
        private String chipTime;
        private String gunTime;
        private String estimateTime;
        /**
         * Stays null unless a constructor got a non-empty list or the setter is called, so readers
         * must check for null rather than expect an empty list.
         */
        private List<ParticipantEntity.ResultEntity.DivisionPlaceEntity> divisionPlace;
        private boolean disqualified;

        private String displayPace;
        /**
         * Primitive, so a missing value reads as 0.0 rather than null.
         */
        private double averageSpeed;

        public ResultEntity(String finishTime) {
            this.finishTime = finishTime;
        }

        /**
         * Leaves every field at its default: strings and divisionPlace null, averageSpeed 0.0 and
         * disqualified false.
         */
        public ResultEntity() {
        }

        public ResultEntity(List<String> divisionPlaces) {
            this(divisionPlaces, false);
        }

        /**
         * Builds one DivisionPlaceEntity per string in list order, so ["3", "12"] yields two
         * entries. A null or empty list leaves divisionPlace null instead of creating an empty
         * list.
         */
        public ResultEntity(List<String> divisionPlaces, boolean disqualified) {
            if (divisionPlaces != null && !divisionPlaces.isEmpty()) {
                this.divisionPlace = new ArrayList<>();
                for (String p : divisionPlaces) {
                    ParticipantEntity.ResultEntity.DivisionPlaceEntity e = new ParticipantEntity.ResultEntity.DivisionPlaceEntity(p);
                    this.divisionPlace.add(e);
                }
            }
            // Set outside the null check so the flag is stored even when there are no places.
            this.disqualified = disqualified;
        }

        public List<ParticipantEntity.ResultEntity.DivisionPlaceEntity> getDivisionPlace() {
            return divisionPlace;
        }

        public void setDivisionPlace(List<ParticipantEntity.ResultEntity.DivisionPlaceEntity> divisionPlace) {
            this.divisionPlace = divisionPlace;
        }

        public String getFinishTime() {
            return finishTime;
        }

        public void setFinishTime(String finishTime) {
            this.finishTime = finishTime;
        }

        public String getGunTime() {
            return gunTime;
        }

        public void setGunTime(String gunTime) {
            this.gunTime = gunTime;
        }

        public String getChipTime() {
            return chipTime;
        }

        public void setChipTime(String chipTime) {
            this.chipTime = chipTime;
        }

        public boolean isDisqualified() {
            return disqualified;
        }

        public void setDisqualified(boolean disqualified) {
            this.disqualified = disqualified;
        }

        public String getEstimateTime() {
            return estimateTime;
        }

        public void setEstimateTime(String estimateTime) {
            this.estimateTime = estimateTime;
        }

        public String getDisplayPace() {
            return displayPace;
        }

        public void setDisplayPace(String displayPace) {
            this.displayPace = displayPace;
        }

        public double getAverageSpeed() {
            return averageSpeed;
        }

        public void setAverageSpeed(double averageSpeed) {
            this.averageSpeed = averageSpeed;
        }
    }
}
