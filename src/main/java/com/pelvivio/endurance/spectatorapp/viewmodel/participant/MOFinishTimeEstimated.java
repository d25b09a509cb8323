/*
 * Carries the display state of an estimated-finish section: two independent flags, for whether the
 * container is shown and whether no estimated time is available, plus six text fields. All values
 * are fixed when create runs, which passes its arguments straight to the private constructor; only
 * getters follow.
 */
package com.pelvivio.endurance.spectatorapp.viewmodel.participant;

public class MOFinishTimeEstimated {

    /**
     * Independent of estimatedTimeNotAvailable; nothing here stops both flags being true together.
     */
    private boolean showEstimatedContainer;
    private boolean estimatedTimeNotAvailable;
    private String estimatedResult;
    private String estimatedResultLabel;
    private String finishTime;
    private String time;
    private String suffix;
    private String sectionTitle;

    private MOFinishTimeEstimated(boolean showEstimatedContainer, boolean estimatedTimeNotAvailable,
                                  String estimatedResult, String estimatedResultLabel, String finishTime,
                                  String time, String suffix, String sectionTitle) {
        this.showEstimatedContainer = showEstimatedContainer;
        this.estimatedTimeNotAvailable = estimatedTimeNotAvailable;
        this.estimatedResult = estimatedResult;
        this.estimatedResultLabel = estimatedResultLabel;
        this.finishTime = finishTime;
        this.time = time;
        this.suffix = suffix;
        this.sectionTitle = sectionTitle;

    }

    public boolean isShowEstimatedContainer() {
        return showEstimatedContainer;
    }

    public String getEstimatedResult() {
        return estimatedResult;
    }

    public String getEstimatedResultLabel() {
        return estimatedResultLabel;
    }

    public String getTime() {
        return time;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public boolean isEstimatedTimeNotAvailable() {
        return estimatedTimeNotAvailable;
    }

    /**
     * Argument order is the two booleans, then estimatedResult, estimatedResultLabel, finishTime,
     * time, suffix, sectionTitle. Since the six strings share one type, a swapped pair still
     * compiles and only shows up as the wrong text from the matching getter.
     */
    public static MOFinishTimeEstimated create(boolean showEstimatedContainer, boolean estimatedTimeNotAvailable,
                                               String estimatedResult, String estimatedResultLabel, String finishTime,
                                               String time, String suffix, String sectionTitle){
        return new MOFinishTimeEstimated(showEstimatedContainer, estimatedTimeNotAvailable, estimatedResult,
                estimatedResultLabel, finishTime, time, suffix, sectionTitle);
    }
}
