/*
 * Holds one friend's record for the friend finder: an identifier, a picture reference, whether the
 * friend shares location, the last location date kept as unparsed text, and a status string.
 * Fields are filled only through the plain setters and read back unchanged through the getters.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import java.util.List;

/**
 * The generic argument is List<Double>, the same type FriendFinderRequest uses for an uploaded
 * location.
 */
public class FriendEntity extends PeopleEntity<List<Double>> {
    private String userId;
    private String picture;
    private boolean enabledLocation;
    private String lastLocDate;
    private String status;


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setEnabledLocation(boolean enabledLocation) {
        this.enabledLocation = enabledLocation;
    }

    public void setLastLocDate(String lastLocDate) {
        this.lastLocDate = lastLocDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public String getPicture() {
        return picture;
    }

    public boolean isEnabledLocation() {
        return enabledLocation;
    }

    public String getLastLocDate() {
        return lastLocDate;
    }

    public String getStatus() {
        return status;
    }

}
