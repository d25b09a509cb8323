/*
 * Holds one split row as four display strings: the split label, its time, pace and running total
 * time, all fixed when create runs.
 */
package com.pelvivio.endurance.spectatorapp.viewmodel.participant;

public class MOSplit {

    private String split;
    private String time;
    private String pace;
    private String totalTime;

    public String getSplit() {
        return split;
    }

    public String getTime() {
        return time;
    }

    public String getPace() {
        return pace;
    }

    public String getTotalTime() {
        return totalTime;
    }

    private MOSplit(String split, String time, String pace, String totalTime) {
        this.split = split;
        this.time = time;
        this.pace = pace;
        this.totalTime = totalTime;
    }

    /**
     * Arguments are stored unchecked, in the order split, time, pace, totalTime.
     */
    public static MOSplit create(String split, String time, String pace, String totalTime){
        return new MOSplit(split, time, pace, totalTime);
    }
}
