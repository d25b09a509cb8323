/*
 * Builds requests about tracking a participant, filling the deviceAppUuid, participantId and
 * enableTracking fields inherited from BaseParticipantRequest. Each static factory reads the
 * device app UUID from ConfigurationManager and picks a constructor. Adding, validating and
 * switching GPS tracking are keyed by participant id. Accepting and declining are keyed by request
 * id, with the status taken from TrackManager constants. The private constructors chain so each
 * public one sets the UUID first and then its own fields.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;

public class TrackParticipantRequest extends BaseParticipantRequest<String> {
    private String status;
    /**
     * Boxed; null for requests built from a participant id and set only by the request-id
     * constructors.
     */
    private Long requestId;

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private TrackParticipantRequest(String deviceAppUuid) {
        this.deviceAppUuid = deviceAppUuid;
    }

    private TrackParticipantRequest(String deviceAppUuid, String participantId) {
        this(deviceAppUuid);
        this.participantId = participantId;
    }

    public TrackParticipantRequest(String deviceAppUuid, String participantId, String status) {
        this(deviceAppUuid, participantId);
        this.status = status;
    }

    /**
     * Leaves status null; besides the ids only the tracking flag is set.
     */
    public TrackParticipantRequest(String deviceAppUuid, String participantId, boolean enableTracking) {
        this(deviceAppUuid, participantId);
        this.enableTracking = enableTracking;
    }

    /**
     * Leaves participantId null, since requests addressed by request id carry no participant.
     */
    private TrackParticipantRequest(Long requestId, String deviceAppUuid) {
        this(deviceAppUuid);
        this.requestId = requestId;
    }

    public TrackParticipantRequest(Long requestId, String deviceAppUuid, String status) {
        this(requestId, deviceAppUuid);
        this.status = status;
    }

    /**
     * Differs from the disable factory only in the tracking flag, true here.
     */
    public static TrackParticipantRequest createEnableMyGpsTrackingRequest(String participantId) {
        String deviceUniqueId = ConfigurationManager.loadDeviceAppUuid();
        return new TrackParticipantRequest(deviceUniqueId, participantId, true);
    }

    public static TrackParticipantRequest createDisableMyGpsTrackingRequest(String participantId) {
        String deviceUniqueId = ConfigurationManager.loadDeviceAppUuid();
        return new TrackParticipantRequest(deviceUniqueId, participantId, false);
    }

    /**
     * This factory alone takes a Context and uses the context overload of loadDeviceAppUuid; the
     * camera key lands in the status field through the three-string constructor.
     */
    public static TrackParticipantRequest createValidateRequest(Context mContext, String participantId, String cameraKey) {
        String deviceUniqueId = ConfigurationManager.loadDeviceAppUuid(mContext);
        return new TrackParticipantRequest(deviceUniqueId, participantId, cameraKey);
    }

    public static TrackParticipantRequest createAddRequest(String participantId) {
        String deviceUniqueId = ConfigurationManager.loadDeviceAppUuid();
        return new TrackParticipantRequest(deviceUniqueId, participantId, TrackManager.STATUS_REQUESTED);
    }

    /**
     * The primitive id is boxed into the Long requestId.
     */
    public static TrackParticipantRequest createAcceptRequest(long id) {
        String deviceUniqueId = ConfigurationManager.loadDeviceAppUuid();
        return new TrackParticipantRequest(id, deviceUniqueId, TrackManager.STATUS_ACCEPTED);
    }

    public static TrackParticipantRequest createDeclineRequest(long id) {
        String deviceUniqueId = ConfigurationManager.loadDeviceAppUuid();
        return new TrackParticipantRequest(id, deviceUniqueId, TrackManager.STATUS_DECLINED);
    }
}
