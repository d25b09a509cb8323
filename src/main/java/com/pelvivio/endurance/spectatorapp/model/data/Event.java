package com.pelvivio.endurance.spectatorapp.model.data;

import java.io.Serializable;

/**
 * One entry of the event list (GET event), as the server sends it. Serializable because the list
 * screens hand the chosen event to the next screen in an intent.
 */
public class Event implements Serializable {

    /**
     * Fixed, so adding or removing fields does not by itself change the serialized form's version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * EventDataSource.get matches this against the string id in decimal, so 42 matches "42" but
     * not "042".
     */
    private long eventId;
    private String name;
    /**
     * ISO-8601, for example "2019-03-05".
     */
    private String eventDate;
    private String address;
    private String thumbnailUrl;
    private String splashScreen;
    /**
     * Lower case as sent, for example "live"; the screens capitalise it to an EventStatus.
     */
    private String status;
    private String eventSource;
    private String arLink;
    private boolean favorite;
    private boolean virtual;

    public long getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getAddress() {
        return address;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getSplashScreen() {
        return splashScreen;
    }

    public void setSplashScreen(String splashScreen) {
        this.splashScreen = splashScreen;
    }

    public String getStatus() {
        return status;
    }

    public String getEventSource() {
        return eventSource;
    }

    public String getArLink() {
        return arLink;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * favorite and splashScreen are the only fields with setters; the rest stay as they were
     * parsed.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isVirtual() {
        return virtual;
    }
}
