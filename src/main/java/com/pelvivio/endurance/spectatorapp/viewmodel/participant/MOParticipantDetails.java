/*
 * Mutable container gathering everything shown for one participant: the brief, actual and
 * estimated finish times, stage info keyed by string, stage and division result lists, split keys,
 * splits grouped by string key, and a qualified flag. Unlike its sibling holders it has only the
 * default constructor and is filled by setters. Each field therefore stays null, or false for
 * qualified, until its setter runs. Setters keep the given references.
 */
package com.pelvivio.endurance.spectatorapp.viewmodel.participant;

import com.pelvivio.endurance.spectatorapp.viewmodel.MOValue;

import java.util.List;
import java.util.Map;

public class MOParticipantDetails {

    private MOParticipantBrief participantBrief;
    private MOFinishTime finishTime;
    private MOFinishTimeEstimated finishTimeEstimated;

    /**
     * Keys are whatever strings the caller supplies; the map itself is returned, so callers of
     * getStagesMap share it and can change it.
     */
    private Map<String, MOStageInfo> stagesMap;
    private List<MOValue> stageResultsList;
    private List<MODivisionResult> divisionResultsList;
    /**
     * Held separately from splitsMap; nothing here checks that these keys match that map's
     * entries.
     */
    private List<MOValue> splitKeysList;
    private Map<String, List<MOSplit>> splitsMap;
    private boolean qualified;

    public MOParticipantBrief getParticipantBrief() {
        return participantBrief;
    }

    public void setParticipantBrief(MOParticipantBrief participantBrief) {
        this.participantBrief = participantBrief;
    }

    public MOFinishTime getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(MOFinishTime finishTime) {
        this.finishTime = finishTime;
    }

    public MOFinishTimeEstimated getFinishTimeEstimated() {
        return finishTimeEstimated;
    }

    public void setFinishTimeEstimated(MOFinishTimeEstimated finishTimeEstimated) {
        this.finishTimeEstimated = finishTimeEstimated;
    }

    public List<MOValue> getStageResultsList() {
        return stageResultsList;
    }

    public void setStageResultsList(List<MOValue> stageResultsList) {
        this.stageResultsList = stageResultsList;
    }

    public List<MODivisionResult> getDivisionResultsList() {
        return divisionResultsList;
    }

    public void setDivisionResultsList(List<MODivisionResult> divisionResultsList) {
        this.divisionResultsList = divisionResultsList;
    }

    public Map<String, List<MOSplit>> getSplitsMap() {
        return splitsMap;
    }

    public void setSplitsMap(Map<String, List<MOSplit>> splitsMap) {
        this.splitsMap = splitsMap;
    }

    public Map<String, MOStageInfo> getStagesMap() {
        return stagesMap;
    }

    public void setStagesMap(Map<String, MOStageInfo> stagesMap) {
        this.stagesMap = stagesMap;
    }

    public boolean isQualified() {
        return qualified;
    }

    public void setQualified(boolean qualified) {
        this.qualified = qualified;
    }

    public List<MOValue> getSplitKeysList() {
        return splitKeysList;
    }

    public void setSplitKeysList(List<MOValue> splitKeysList) {
        this.splitKeysList = splitKeysList;
    }
}
