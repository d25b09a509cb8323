/*
 * Models a race participant as read from the server, with nested types for the result, the
 * external profile and each timing split with its stage. Most string fields start empty, so their
 * getters return "" instead of null until a setter assigns null. The split type adds two helpers:
 * one turns its UTC text into a Joda DateTime, with or without the offset, and one decides whether
 * two consecutive splits fall in the same stage.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Uses LocationEntity as the generic argument, where FriendEntity uses a List<Double>.
 */
public class ParticipantEntity extends PeopleEntity<LocationEntity> {

    /**
     * Initialised to "", so callers can test these with isEmpty without a null check unless a
     * setter assigns null.
     */
    private String participantId = "";
    private String bibNumber = "";
    private String registrationId = "";
    private String categoryName = "";
    private String priceName = "";
    private String trackingByGpsCode = "";
    private String trackingRequestStatus = "";
    private String sport = "";
    private String distance = "";
    private String fundraiserId = "";
    private boolean trackingByGpsEnabled;
    private boolean trackingByGpsCodeValid;
    private boolean gpsEnabled;
    private boolean timingActive;
    private ExtProfileEntity extProfile;
    private ResultEntity result;
    private List<SplitsEntity> splits;
    private List<StageResultsEntity> stageResults;
    private String splitTimeZone;
    /**
     * Boxed and left null when no value arrives; getDisqualified treats null as false.
     */
    private Boolean disqualified;

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getBibNumber() {
        return bibNumber;
    }

    public void setBibNumber(String bibNumber) {
        this.bibNumber = bibNumber;
    }

    public ExtProfileEntity getExtProfile() {
        return extProfile;
    }

    public void setExtProfile(ExtProfileEntity extProfile) {
        this.extProfile = extProfile;
    }

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public List<SplitsEntity> getSplits() {
        return splits;
    }

    public void setSplits(List<SplitsEntity> splits) {
        this.splits = splits;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getFundraiserId() {
        return fundraiserId;
    }

    public void setFundraiserId(String fundraiserId) {
        this.fundraiserId = fundraiserId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPriceName() {
        return priceName;
    }

    public void setPriceName(String priceName) {
        this.priceName = priceName;
    }

    public String getTrackingByGpsCode() {
        return trackingByGpsCode;
    }

    public void setTrackingByGpsCode(String trackingByGpsCode) {
        this.trackingByGpsCode = trackingByGpsCode;
    }

    public String getTrackingRequestStatus() {
        return trackingRequestStatus;
    }

    public void setTrackingRequestStatus(String trackingRequestStatus) {
        this.trackingRequestStatus = trackingRequestStatus;
    }

    public boolean isTrackingByGpsEnabled() {
        return trackingByGpsEnabled;
    }

    public void setTrackingByGpsEnabled(boolean trackingByGpsEnabled) {
        this.trackingByGpsEnabled = trackingByGpsEnabled;
    }

    public boolean isTrackingByGpsCodeValid() {
        return trackingByGpsCodeValid;
    }

    public void setTrackingByGpsCodeValid(boolean trackingByGpsCodeValid) {
        this.trackingByGpsCodeValid = trackingByGpsCodeValid;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public boolean isTimingActive() {
        return timingActive;
    }

    public void setTimingActive(boolean timingActive) {
        this.timingActive = timingActive;
    }

    public List<StageResultsEntity> getStageResults() {
        return stageResults;
    }

    public void setStageResults(List<StageResultsEntity> stageResults) {
        this.stageResults = stageResults;
    }

    public String getSplitTimeZone() {
        return splitTimeZone;
    }

    public void setSplitTimeZone(String splitTimeZone) {
        this.splitTimeZone = splitTimeZone;
    }

    /**
     * Negates getDisqualified, so an unset flag reads as qualified: null gives false, which gives
     * true.
     */
    public boolean getQualified(){
        return !getDisqualified();
    }

    /**
     * Stores the inverse into disqualified; setQualified(true) leaves disqualified false.
     */
    public void setQualified(Boolean qualified){
        this.disqualified = !qualified;
    }

    /**
     * Turns a null flag into false, so the qualified and disqualified views stay consistent even
     * when nothing was set.
     */
    public Boolean getDisqualified(){
        return disqualified == null ? false : disqualified;
    }

    public void setDisqualified(Boolean disqualified) {
        this.disqualified = disqualified;
    }

    /**
     * Holds the participant's timing result. Times and pace are kept as server-formatted strings,
     * and averageSpeed is kept as a double.
     */
    public static class ResultEntity {

        private double averageSpeed;
        private String gunTime;
        private String chipTime;
        private String displayPace;
        private String estimateTime;
        private String finishTime;
        private String penaltyTime;
        /**
         * One entry per division the participant is placed in.
         */
        private List<DivisionPlaceEntity> divisionPlace;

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

        public void setFinishTime(String finishTime) {
            this.finishTime = finishTime;
        }

        public void setDivisionPlace(
                List<DivisionPlaceEntity> divisionPlace) {
            this.divisionPlace = divisionPlace;
        }

        public String getFinishTime() {
            return finishTime;
        }

        public List<DivisionPlaceEntity> getDivisionPlace() {
            return divisionPlace;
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

        public String getPenaltyTime() {
            return penaltyTime;
        }

        public void setPenaltyTime(String penaltyTime) {
            this.penaltyTime = penaltyTime;
        }

        /**
         * One division ranking: the division name, the participant's place, and the total in that
         * division. The constructors leave total at 0, and the name-only constructor leaves place
         * at 0 as well.
         */
        public static class DivisionPlaceEntity {

            private String name;
            private int total;
            private int place;

            public DivisionPlaceEntity(String name) {
                this.name = name;
            }

            public DivisionPlaceEntity(String name, int place) {
                this.name = name;
                this.place = place;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setTotal(int total) {
                this.total = total;
            }

            public void setPlace(int place) {
                this.place = place;
            }

            public String getName() {
                return name;
            }

            public int getTotal() {
                return total;
            }

            public int getPlace() {
                return place;
            }
        }
    }

    /**
     * Profile extras: the division names, a wave label, and whether chip time is the time to use.
     */
    public static class ExtProfileEntity {

        private List<String> divisions;
        private boolean useChipTime;
        private String wave;

        public void setWave(String wave) {
            this.wave = wave;
        }

        public void setDivisions(List<String> divisions) {
            this.divisions = divisions;
        }

        public String getWave() {
            return wave;
        }

        public List<String> getDivisions() {
            return divisions;
        }

        public boolean isUseChipTime() {
            return useChipTime;
        }

        public void setUseChipTime(boolean useChipTime) {
            this.useChipTime = useChipTime;
        }
    }

    /**
     * One timing point on the course. It is Serializable, and so is its nested stage, so a split
     * can be passed as a serializable extra. Text times are stored as given, and getUtcDateTime
     * parses utcTime on demand.
     */
    public static class SplitsEntity implements Serializable {

        private int id;
        private String name;
        private String pace;
        private String splitTime;
        private String utcTime;
        private String totalTime;
        /**
         * Spelled sequnce here and in its getter and setter; the constructors take a parameter
         * named sequence and copy it into this field.
         */
        private int sequnce;
        private double distance;
        private String unit;
        private String displayPace;
        private double averageSpeed;
        private StageEntity stage;


        public SplitsEntity() {
        }

        /**
         * Delegates with an empty totalTime, so a split built this way never carries a null total.
         */
        public SplitsEntity(int id, String name, int sequence, double distance, String unit) {
            this(id, name, sequence, distance, unit, "");
        }

        public SplitsEntity(int id,String name,int sequence,double distance,String unit,String totalTime){
            this.id = id;
            this.name = name;
            this.sequnce = sequence;
            this.distance = distance;
            this.unit = unit;
            this.totalTime = totalTime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSequnce(int sequnce) {
            this.sequnce = sequnce;
        }

        public void setPace(String pace) {
            this.pace = pace;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setTotalTime(String totalTime) {
            this.totalTime = totalTime;
        }

        public void setSplitTime(String splitTime) {
            this.splitTime = splitTime;
        }

        public void setUtcTime(String utcTime) {
            this.utcTime = utcTime;
        }

        public String getName() {
            return name;
        }

        public int getSequnce() {
            return sequnce;
        }

        public String getPace() {
            return pace;
        }

        public double getDistance() {
            return distance;
        }

        public String getUnit() {
            return unit;
        }

        public String getTotalTime() {
            return totalTime;
        }

        public String getSplitTime() {
            return splitTime;
        }

        public String getUtcTime() {
            return utcTime;
        }

        /**
         * With needZone true, the text is parsed together with any offset it carries. With
         * needZone false, everything from the first z, Z or + onward is removed, and the remaining
         * wall-clock time is read in the device's default zone. For example, a time ending
         * "10:00:00+02:00" becomes "10:00:00" local, not 08:00 UTC.
         */
        public DateTime getUtcDateTime(boolean needZone){
            if(needZone){
                return DateTime.parse(this.utcTime);
            }else{
                // Only z, Z and + start the removed suffix; the regex does not match a leading
                // minus sign.
                String changedUtcTime = this.utcTime.replaceAll("[zZ+].*", "");
                return DateTime.parse(changedUtcTime).withZone(DateTimeZone.getDefault());
            }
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

        public static class StageEntity implements Serializable {
            /**
             * Gson maps the JSON key "name" onto nameX.
             */
            @SerializedName("name")
            private String nameX;
            private String typeId;
            private int sequence;

            public StageEntity() {
            }

            public StageEntity(String nameX) {
                this.nameX = nameX;
            }

            public StageEntity(String nameX, String typeId) {
                this.nameX = nameX;
                this.typeId = typeId;
            }

            public String getTypeId() {
                return typeId;
            }

            public void setTypeId(String typeId) {
                this.typeId = typeId;
            }

            public String getNameX() {
                return nameX;
            }

            /**
             * Checks the lower-cased name for "swim", then "bike", then "run", and the first match
             * wins, so "Bike to Run" maps to cycling. An empty name or no match returns -1, which
             * callers must test before using the value as a resource id.
             */
            public int getNameResource(){
                int nameRes = -1;
                String name = getNameX();
                if(!TextUtils.isEmpty(name)){
                    String lowerName = name.toLowerCase();
                    if(lowerName.contains("swim")){
                        nameRes = R.string.swimming;
                    }else if(lowerName.contains("bike")){
                        nameRes = R.string.cycling;
                    }else if(lowerName.contains("run")){
                        nameRes = R.string.running;
                    }
                }
                return nameRes;
            }

            public void setNameX(String nameX) {
                this.nameX = nameX;
            }

            public int getSequence() {
                return sequence;
            }

            public void setSequence(int sequence) {
                this.sequence = sequence;
            }
        }

        public StageEntity getStage() {
            return stage;
        }

        public void setStage(StageEntity stage) {
            this.stage = stage;
        }

        /**
         * Compares this split's stage with the one before it. A null previous split gives false,
         * and two splits with no stage count as the same stage. If both stages exist, they match
         * only when both typeIds are non-empty and equal. Any other case, such as only one stage
         * present or an empty typeId, gives false even when the stage names are equal.
         */
        public boolean isInSameStage(SplitsEntity pre){
            if(pre == null){
                return false;
            }
            StageEntity thisStage = this.getStage();
            StageEntity preStage = pre.getStage();

            // Splits with no stage at all are treated as one shared stage, so the check can group
            // them.
            if(thisStage == null && preStage == null){
                return true;
            }

            if(thisStage != null && preStage != null){
                String thisTypeId = thisStage.getTypeId();
                String preTypeId = preStage.getTypeId();
                // Only typeId is compared; nameX and sequence do not affect the result.
                if(!TextUtils.isEmpty(thisTypeId) && !TextUtils.isEmpty(preTypeId)){
                    return thisTypeId.equals(preTypeId);
                }
            }
            return false;
        }
    }
}
