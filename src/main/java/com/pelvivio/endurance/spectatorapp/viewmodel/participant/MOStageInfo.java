/*
 * Describes one stage for display: an int icon, distance, pace, secTime, total time, a list of
 * division values and a qualified flag, built through create. Icon, pace, secTime and divisions
 * can be replaced later by setters, while distance, total time and the flag stay as created.
 */
package com.pelvivio.endurance.spectatorapp.viewmodel.participant;

import com.pelvivio.endurance.spectatorapp.viewmodel.MOValue;

import java.util.List;

public class MOStageInfo {

    private int icon;

    private String distance;
    private String pace;
    private String secTime;
    private String totalTime;
    private List<MOValue> divisions;
    private boolean isQualified;


    private MOStageInfo(int icon, String distance, String pace, String secTime, String totalTime,
                        List<MOValue> divisions, boolean isQualified) {
        this.icon = icon;
        this.distance = distance;
        this.pace = pace;
        this.secTime = secTime;
        this.totalTime = totalTime;
        this.divisions = divisions;
        this.isQualified = isQualified;
    }

    public int getIcon() {
        return icon;
    }

    public String getDistance() {
        return distance;
    }

    public String getPace() {
        return pace;
    }

    public String getSecTime() {
        return secTime;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public List<MOValue> getDivisions() {
        return divisions;
    }

    public boolean isQualified() {
        return isQualified;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setPace(String pace) {
        this.pace = pace;
    }

    public void setSecTime(String secTime) {
        this.secTime = secTime;
    }

    /**
     * Replaces the list reference outright, so the list given to create is no longer held once
     * this runs.
     */
    public void setDivisions(List<MOValue> divisions) {
        this.divisions = divisions;
    }

    /**
     * Values pass through unchanged; the icon, pace, secTime and divisions given here may later be
     * overwritten by their setters.
     */
    public static MOStageInfo create(int icon, String distance, String pace, String secTime, String totalTime,
                                     List<MOValue> divisions, boolean isQualified){
        return new MOStageInfo(icon, distance, pace, secTime, totalTime, divisions, isQualified);
    }
}
