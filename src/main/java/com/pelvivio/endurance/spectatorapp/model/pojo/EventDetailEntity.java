/*
 * Holds an event's details in private fields with getters and no setters or constructor arguments,
 * so values can only arrive by reflection, as a JSON parser fills them; the nested AddressEntity
 * carries the postal address the same way.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

/**
 * Details of one event (GET event/{id}). Dates are ISO-8601; the time zone offset and the
 * daylight-saving shifts are in milliseconds and are added to a date to show it in event time.
 */
public class EventDetailEntity {

    /**
     * Primitive, so a value that is never filled reads as 0 rather than null; the three int fields
     * below behave the same.
     */
    private long eventId;
    private String eventName;
    private String startDate;
    private String endDate;
    /**
     * An int of milliseconds covers about 24 days, far more than any zone offset needs; for
     * example, a zone two hours ahead is 7200000.
     */
    private int timeZoneOffset;
    private int startDayLightSaving;
    private int endDayLightSaving;
    /**
     * Unlike the primitive fields, this stays null when nothing fills it, so a caller must check
     * it before reading the address lines.
     */
    private AddressEntity address;
    private String description;
    private String detail;

    public long getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public int getStartDayLightSaving() {
        return startDayLightSaving;
    }

    public int getEndDayLightSaving() {
        return endDayLightSaving;
    }

    public AddressEntity getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public static class AddressEntity {
        private String line1;
        private String line2;
        private String city;
        private String stateProvince;
        private String postalCode;
        private String country;

        public String getLine1() {
            return line1;
        }

        public String getLine2() {
            return line2;
        }

        public String getCity() {
            return city;
        }

        public String getStateProvince() {
            return stateProvince;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getCountry() {
            return country;
        }
    }
}
