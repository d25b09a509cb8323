/*
 * Holds an application id, an application event id and an agency id for an event registration
 * request, set through either constructor or the setters, with no validation.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

/**
 * The EventRegisterRequest Entity Class.
 */
public class EventRegisterRequest {

    private String applicationId;
    private String applicationEventId;
    private String agencyId;

    /**
     * Delegates with an empty agency id, so a request built this way sends "" rather than null for
     * agencyId.
     */
    public EventRegisterRequest(String applicationId, String applicationEventId) {
        this(applicationId, applicationEventId, "");
    }

    public EventRegisterRequest(String applicationId, String applicationEventId, String agencyId) {
        this.applicationId = applicationId;
        this.applicationEventId = applicationEventId;
        this.agencyId = agencyId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationEventId() {
        return applicationEventId;
    }

    public void setApplicationEventId(String applicationEventId) {
        this.applicationEventId = applicationEventId;
    }

    public String getAgencyId() {
        return this.agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

}
