/*
 * Tracks one beacon rule's live state while ranging: the last known distance, when dwelling began,
 * and whether the device has entered the radius or dwelled long enough. Times are whole seconds
 * since the epoch, read from a UTC calendar.
 */
package com.ralnevan.sdk.beacons;

import java.util.Calendar;
import java.util.TimeZone;

class LocalRegion {

    private Double distance;
    private Long dwellStart;

    private Long firstSeen;

    private boolean dwelled;
    private boolean entered;

    public LocalRegion() {

        firstSeen = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L;

        dwelled = false;
        entered = false;
    }

    public Double getDistance() {
        return distance;
    }

    public Long getDwellStart() {
        return dwellStart;
    }

    public Long getFirstSeen() {
        return firstSeen;
    }

    public boolean isDwelled() {
        return dwelled;
    }

    public boolean isEntered() {
        return entered;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setDwellStart() {
        // Dividing milliseconds by 1000 truncates, so 12,999 ms becomes 12 s.
        this.dwellStart = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000L;
    }

    /**
     * Passing null clears the start, so the next entry into the radius restarts the dwell timer.
     */
    public void setDwellStart(Long dwellStart) {
        this.dwellStart = dwellStart;
    }

    public void setDwelled(boolean dwelled) {
        this.dwelled = dwelled;
    }

    public void setEntered(boolean entered) {
        this.entered = entered;
    }
}
