/*
 * Plain holder for the passport card's strings: each field has a getter and setter with no checks,
 * so any of them is null until set and nothing is derived or validated here.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.model;

import java.io.Serializable;

/**
 * What the passport card shows for one registration. Serializable because the passport fragment
 * gets it in its arguments.
 */
public class PassportInfo implements Serializable {

    /**
     * Fixed so a copy serialized into fragment arguments can still be read back while the fields
     * keep their names and types.
     */
    private static final long serialVersionUID = 1L;

    private String eventName;
    /**
     * A display string as given; no date parsing or formatting happens here.
     */
    private String eventDate;
    private String eventLocation;
    private String registrationCategory;
    private String priceType;
    private String registrationName;
    /**
     * Stored as given; nothing here checks that it is a well-formed URL.
     */
    private String qrCodeUrl;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public String getRegistrationCategory() {
        return registrationCategory;
    }

    public void setRegistrationCategory(String registrationCategory) {
        this.registrationCategory = registrationCategory;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getRegistrationName() {
        return registrationName;
    }

    public void setRegistrationName(String registrationName) {
        this.registrationName = registrationName;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }
}
