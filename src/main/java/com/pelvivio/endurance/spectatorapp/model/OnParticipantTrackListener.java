/*
 * Callback that opens the tracking screen for a participant given by bib.
 */
package com.pelvivio.endurance.spectatorapp.model;

public interface OnParticipantTrackListener {
    
    /**
     * Navigate tracker screen
     */
    void onParticipantTrack(String bib);
}
