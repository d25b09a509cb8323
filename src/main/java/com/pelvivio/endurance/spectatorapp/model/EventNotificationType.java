/*
 * Kinds of event notification the app distinguishes, including an Unknown value.
 */
package com.pelvivio.endurance.spectatorapp.model;

public enum EventNotificationType {
    ParticipantDetail,
    FacebookFriend,
    TrackingRequest,
    TrackingAccept,
    Message,
    Unknown
}
