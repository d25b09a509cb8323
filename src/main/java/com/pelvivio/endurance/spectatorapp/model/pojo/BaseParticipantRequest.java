/*
 * Holds the fields of a participant request, with the class parameter T giving the type of the
 * single participant id, so one shape can carry whatever id type a caller picks. Each constructor
 * fills only one subset of fields: a device id alone, a device id with search keywords, a device
 * id with a list of participant ids, or an event and participant with the splits flag. Every field
 * a constructor leaves out stays null until a setter fills it, and nothing here checks which
 * combination is set.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import java.util.List;

/**
 * The base Participant Entity Class.
 */
public class BaseParticipantRequest<T> {

    protected String deviceAppUuid;
    protected String eventId;
    /**
     * Typed by the class parameter, unlike participantIds, which is declared as a list of strings;
     * with BaseParticipantRequest<Integer> an Integer goes here while the batch list stays
     * textual.
     */
    protected T participantId;
    protected List<String> participantIds;
    protected String keywords;
    protected List<String> contacts;
    protected String enterprisePersonId;
    /**
     * The three flags below are Boolean wrappers, so each has a third state, null when never set,
     * which is distinct from false.
     */
    protected Boolean includeAllSplits;
    protected Boolean enableTracking;
    protected String trackingCode;

    public BaseParticipantRequest() {
    }

    public BaseParticipantRequest(String deviceAppUuid) {
        this.deviceAppUuid = deviceAppUuid;
    }

    public BaseParticipantRequest(String deviceAppUuid, String keywords) {
        this.deviceAppUuid = deviceAppUuid;
        this.keywords = keywords;
    }

    /**
     * The list reference is stored as given, not copied, so later changes to the caller's list
     * show in this request.
     */
    public BaseParticipantRequest(String deviceAppUuid, List<String> participantIds) {
        this.deviceAppUuid = deviceAppUuid;
        this.participantIds = participantIds;
    }

    /**
     * Unlike the other constructors that take arguments, this one leaves deviceAppUuid null, so a
     * caller needing a device id must call setDeviceAppUuid afterwards.
     */
    public BaseParticipantRequest(String eventId, T participantId, Boolean includeAllSplits) {
        this.eventId = eventId;
        this.participantId = participantId;
        this.includeAllSplits = includeAllSplits;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setContacts(List<String> contacts) {
        this.contacts = contacts;
    }

    public void setParticipantId(T participantId) {
        this.participantId = participantId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getKeywords() {
        return keywords;
    }

    public List<String> getContacts() {
        return this.contacts;
    }

    public T getParticipantId() {
        return this.participantId;
    }

    public String getDeviceAppUuid() {
        return deviceAppUuid;
    }

    public void setDeviceAppUuid(String deviceAppUuid) {
        this.deviceAppUuid = deviceAppUuid;
    }

    public List<String> getParticipantIds() {
        return participantIds;
    }

    public void setParticipantIds(List<String> participantIds) {
        this.participantIds = participantIds;
    }

    public String getEnterprisePersonId() {
        return enterprisePersonId;
    }

    public void setEnterprisePersonId(String enterprisePersonId) {
        this.enterprisePersonId = enterprisePersonId;
    }

    /**
     * Gets include all splits.
     *
     * @return value of include all splits
     */
    public Boolean getIncludeAllSplits() {
        return includeAllSplits;
    }

    /**
     * Sets include all splits.
     *
     * @param includeAllSplits new value of include all splits
     */
    public void setIncludeAllSplits(Boolean includeAllSplits) {
        this.includeAllSplits = includeAllSplits;
    }

    /**
     * Gets enable tracking.
     *
     * @return value of enable tracking
     */
    public Boolean getEnableTracking() {
        return enableTracking;
    }

    /**
     * Sets enable tracking.
     *
     * @param enableTracking new value of enable tracking
     */
    public void setEnableTracking(Boolean enableTracking) {
        this.enableTracking = enableTracking;
    }

    /**
     * Gets tracking code.
     *
     * @return value of tracking code
     */
    public String getTrackingCode() {
        return trackingCode;
    }

    /**
     * Sets tracking code.
     *
     * @param trackingCode new value of tracking code
     */
    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

}
