/*
 * Holds one user's friend-finder state: the user id, that user's own location-sharing flag, and
 * the FriendEntity records of their friends.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import java.util.List;

public class FriendFinderEntity {
    private String userId;
    private boolean enabledLocation;
    /**
     * Kept by reference as passed to setFriends; getFriends returns that same list, and it stays
     * null until set.
     */
    private List<FriendEntity> friends;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEnabledLocation(boolean enabledLocation) {
        this.enabledLocation = enabledLocation;
    }

    public void setFriends(List<FriendEntity> friends) {
        this.friends = friends;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isEnabledLocation() {
        return enabledLocation;
    }

    public List<FriendEntity> getFriends() {
        return friends;
    }


}
