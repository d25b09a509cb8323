/*
 * Holds a tracking notification as three strings: an action, a tracking request id and a
 * participant id. The shorter constructors chain down to the three-argument one and fill each
 * omitted value with an empty string. Fields therefore start empty rather than null unless null is
 * passed in or set later.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.model;

public class TrackNotification {

  private String action;
  private String trackingRequestId;
  private String participantId;

  public TrackNotification() {
    this("");
  }

  public TrackNotification(String action) {
    this(action, "");
  }

  public TrackNotification(String action, String trackingRequestId) {
    this(action, trackingRequestId, "");
  }

  public TrackNotification(String action, String trackingRequestId, String participantId) {
    this.action = action;
    this.trackingRequestId = trackingRequestId;
    this.participantId = participantId;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getTrackingRequestId() {
    return trackingRequestId;
  }

  public void setTrackingRequestId(String trackingRequestId) {
    this.trackingRequestId = trackingRequestId;
  }

  public String getParticipantId() {
    return participantId;
  }

  public void setParticipantId(String participantId) {
    this.participantId = participantId;
  }

}
