/*
 * Plain data object pairing a device app UUID with a participant id and a point name, filled all
 * at once through the three-argument constructor or one by one through setters after the empty
 * one.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

public class PointNotificationRequest {
    private String deviceAppUuid;
    private String participantId;
    private String pointName;

    /**
     * Leaves all three fields null until their setters run.
     */
    public PointNotificationRequest() {
    }

    public PointNotificationRequest(String deviceAppUuid, String participantId, String pointName) {
        this.deviceAppUuid = deviceAppUuid;
        this.participantId = participantId;
        this.pointName = pointName;
    }

    public String getDeviceAppUuid() {
        return deviceAppUuid;
    }

    public void setDeviceAppUuid(String deviceAppUuid) {
        this.deviceAppUuid = deviceAppUuid;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes; a null field prints as the text null, for example
        // deviceAppUuid='null'.
        return "PointNotificationRequest{" +
                "deviceAppUuid='" + deviceAppUuid + '\'' +
                ", participantId='" + participantId + '\'' +
                ", pointName='" + pointName + '\'' +
                '}';
    }
}
