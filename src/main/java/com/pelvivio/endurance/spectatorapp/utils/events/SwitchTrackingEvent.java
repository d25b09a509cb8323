/*
 * Carries a single tracking flag; the no-argument constructor delegates with false, so a default
 * instance reports not tracking until setTracking changes it.
 */
package com.pelvivio.endurance.spectatorapp.utils.events;

public class SwitchTrackingEvent {

    /**
     * if now is tracking
     * */
    private boolean isTracking;

    public SwitchTrackingEvent() {
        this(false);
    }

    public SwitchTrackingEvent(boolean isTracking) {
        this.isTracking = isTracking;
    }

    public boolean isTracking() {
        return isTracking;
    }

    public void setTracking(boolean tracking) {
        isTracking = tracking;
    }
}
