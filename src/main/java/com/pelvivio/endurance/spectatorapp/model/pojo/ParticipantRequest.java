/*
 * Builds request bodies for participant calls. The inherited fields are filled per operation, and
 * each static factory reads the device id and/or event id from ConfigurationManager before setting
 * them. Search, add/delete and contact matching are keyed by the device id. Details and find
 * requests carry an event id.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;

import java.util.List;

/**
 * The fields assigned below, apart from email, are inherited from BaseParticipantRequest, whose
 * List<String> argument is the type of participantIds.
 */
public class ParticipantRequest extends BaseParticipantRequest<List<String>> {
    /**
     * Has no accessor and is set only by createFindRequest.
     */
    private String email;

    public ParticipantRequest(){}

    public ParticipantRequest(String deviceUuid){
        this.deviceAppUuid = deviceUuid;
    }

    public ParticipantRequest(String deviceUuid, String eventId, String keywords){
        this.deviceAppUuid = deviceUuid;
        this.eventId = eventId;
        this.keywords = keywords;
    }

    /**
     * Fills participantIds, a different inherited field from the participantId list set by the
     * next constructor.
     */
    public ParticipantRequest(String deviceUuid, List<String> participantIds){
        this.deviceAppUuid = deviceUuid;
        this.participantIds = participantIds;
    }

    /**
     * includeAllSplits is boxed, so passing null leaves it unset.
     */
    public ParticipantRequest(String eventId, List<String> participantId, Boolean includeAllSplits) {
        this.eventId = eventId;
        this.participantId = participantId;
        this.includeAllSplits = includeAllSplits;
    }

    public static ParticipantRequest createAddOrDeleteRequest(Context context, List<String> participantIds){
        String deviceUuid = ConfigurationManager.loadDeviceAppUuid(context);
        return new ParticipantRequest(deviceUuid, participantIds);
    }

    /**
     * Reads the event id through the no-argument loadEventId, while createDetailsRequest and
     * createFindRequest use the overload that takes a context.
     */
    public static ParticipantRequest createSearchRequest(Context context, String keywords){
        String deviceUuid = ConfigurationManager.loadDeviceAppUuid(context);
        String eventId = ConfigurationManager.loadEventId();
        return new ParticipantRequest(deviceUuid,eventId,keywords);
    }

    /**
     * Starts from the device-only constructor, then adds the event id and the contact list through
     * setters.
     */
    public static ParticipantRequest createMatchContactsRequest(Context context, List<String> contacts){
        String deviceUuid = ConfigurationManager.loadDeviceAppUuid(context);
        ParticipantRequest contactsRequest = new ParticipantRequest(deviceUuid);
        contactsRequest.setEventId(ConfigurationManager.loadEventId());
        contactsRequest.setContacts(contacts);
        return contactsRequest;
    }

    /**
     * Sends no device id, and asks for every split of the listed participants.
     */
    public static ParticipantRequest createDetailsRequest(Context context,List<String> participants){
        ParticipantRequest request = new ParticipantRequest();
        request.setEventId(ConfigurationManager.loadEventId(context));
        request.setParticipantId(participants);
        request.setIncludeAllSplits(true);
        return request;
    }

    /**
     * Sets the event id and email only, leaving participant ids and keywords unset.
     */
    public static ParticipantRequest createFindRequest(Context context, String email){
        ParticipantRequest request = new ParticipantRequest();
        request.setEventId(ConfigurationManager.loadEventId(context));
        request.email = email;
        return request;
    }
}
