/*
 * Display model for one event in a multi-event list, built from a plain id, name and date, from an
 * event detail entity, or from a stored event. The detail path computes a formatted start date.
 * The event path also copies the location, icon, splash image and favourite flag, and maps the
 * status text to an EventStatus. Fields a constructor does not fill stay null or false.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.model;

import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.pojo.EventDetailEntity;
import com.pelvivio.endurance.spectatorapp.model.singleapp.EventStatus;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;

import org.joda.time.DateTime;

public class MultiEventItemInfo {

    /**
     * Joda pattern: abbreviated month name, day without zero padding, and four-digit year; the
     * month name follows the default locale.
     */
    private static final String DATE_FORMAT = "MMM d, yyyy";

    private long eventId;

    private String eventName;

    private String eventDate;

    private String eventLocation;

    private EventStatus eventStatus;

    private boolean isStarred;

    private String eventIcon;

    private String eventSplash;

    public MultiEventItemInfo(long id, String name, String date) {
        this.eventId = id;
        this.eventName = name;
        this.eventDate = date;
    }

    /**
     * Sets only the id, name and date; location, status, icon and splash stay null.
     */
    public MultiEventItemInfo(EventDetailEntity eventDetailEntity) {
        if (eventDetailEntity != null) {
            setEventId(eventDetailEntity.getEventId());

            setEventName(eventDetailEntity.getEventName());

            setEventDate(parseDate(eventDetailEntity));
        }
    }

    public MultiEventItemInfo(Event event) {
        if (event != null) {

            setEventId(event.getEventId());

            setEventName(event.getName());

            setEventDate(event.getEventDate());

            setEventLocation(event.getAddress());

            setEventIcon(event.getThumbnailUrl());

            setEventSplash(event.getSplashScreen());

            setStarred(event.isFavorite());

            // The status text is capitalized and then matched against EventStatus constant names.
            // Any failure, for example unknown or null text, falls back to Finished.
            try {
                setEventStatus(EventStatus.valueOf(StringUtils.capitalize(event.getStatus())));
            } catch (Exception e) {
                setEventStatus(EventStatus.Finished);
            }
        }
    }

    /**
     * Parses the start date as ISO text with Joda, adds the time zone offset plus the daylight
     * saving value as milliseconds, and formats the result with DATE_FORMAT. An offset of 3600000
     * plus 3600000 shifts the time by two hours, which can change the displayed day near midnight.
     * A null entity returns an empty string.
     */
    public String parseDate(EventDetailEntity eventDetailEntity) {
        if (eventDetailEntity == null) {
            return "";
        }

        String startDate = eventDetailEntity.getStartDate();

        DateTime parse = DateTime.parse(startDate);
        long offset = eventDetailEntity.getTimeZoneOffset() + eventDetailEntity.getStartDayLightSaving();
        return parse.plus(offset).toString(DATE_FORMAT);
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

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

    public EventStatus getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(EventStatus eventStatus) {
        this.eventStatus = eventStatus;
    }

    public boolean isStarred() {
        return isStarred;
    }

    public void setStarred(boolean isStarred) {
        this.isStarred = isStarred;
    }

    public String getEventIcon() {
        return eventIcon;
    }

    public void setEventIcon(String eventIcon) {
        this.eventIcon = eventIcon;
    }

    public String getEventSplash() {
        return eventSplash;
    }

    public void setEventSplash(String eventSplash) {
        this.eventSplash = eventSplash;
    }
}
