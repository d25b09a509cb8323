/*
 * Builds request bodies for friend-finder calls. Each operation has its own constructor that fills
 * only the fields it needs. A matching static factory wraps that constructor in checkMultiEvent,
 * which clears both event ids and stamps a fixed app name. Callers that use the factories
 * therefore get a request keyed by app name, not by event. The Boolean fields stay null unless a
 * constructor or setter fills them.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import java.util.List;

public class FriendFinderRequest {
    private String appName;
    private String eventId;
    private String multiEventId;
    private String facebookToken;
    private String userId;
    private String friendId;
    /**
     * Boxed so that an absent value stays null; only the load constructor or setOnlyConnected
     * assigns it.
     */
    private Boolean onlyConnected;
    private String method;
    /**
     * Boxed like onlyConnected; only the switch-location constructor or setEnabled assigns it.
     */
    private Boolean enabled;
    private List<Double> location;

    public FriendFinderRequest(String eventId, String facebookToken) {
        this.eventId = eventId;
        this.facebookToken = facebookToken;
    }

    /**
     * Loads a user's friends; onlyConnected narrows the list the caller asks for.
     */
    public FriendFinderRequest(String eventId, String userId, boolean onlyConnected) {
        this.eventId = eventId;
        this.userId = userId;
        this.onlyConnected = onlyConnected;
    }

    /**
     * The boolean comes second here but third in the constructor above; that order keeps the two
     * (String, String, boolean) style overloads distinct, and createSwitchLocationRequest reorders
     * its arguments to match.
     */
    public FriendFinderRequest(String eventId, boolean enabled, String userId) {
        this.eventId = eventId;
        this.enabled = enabled;
        this.userId = userId;
    }

    /**
     * Relates the user to friendId; method is passed through as given, with no check on its value
     * here.
     */
    public FriendFinderRequest(String eventId, String userId, String method, String friendId) {
        this.eventId = eventId;
        this.userId = userId;
        this.method = method;
        this.friendId = friendId;
    }

    /**
     * Carries a location list for upload, held by reference.
     */
    public FriendFinderRequest(String eventId, String userId, List<Double> location) {
        this.eventId = eventId;
        this.userId = userId;
        this.location = location;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setOnlyConnected(boolean onlyConnected) {
        this.onlyConnected = onlyConnected;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLocation(List<Double> location) {
        this.location = location;
    }

    public String getEventId() {
        return eventId;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getFriendId() {
        return friendId;
    }

    public boolean isOnlyConnected() {
        return onlyConnected;
    }

    public String getMethod() {
        return method;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<Double> getLocation() {
        return location;
    }

    public void setMultiEventId(String multiEventId) {
        this.multiEventId = multiEventId;
    }

    /**
     * Each factory below passes its eventId into the constructor, but checkMultiEvent then sets
     * eventId back to null, so the returned request carries no event id.
     */
    public static FriendFinderRequest createRefreshRequest(String eventId, String fbToken) {
        return checkMultiEvent(new FriendFinderRequest(eventId, fbToken));
    }

    public static FriendFinderRequest createLoadRequest(String eventId, String userId, boolean onlyConnected) {
        return checkMultiEvent(new FriendFinderRequest(eventId, userId, onlyConnected));
    }


    public static FriendFinderRequest createRelateRequest(String eventId, String userId, String method, String friendId) {
        return checkMultiEvent(new FriendFinderRequest(eventId, userId, method, friendId));
    }

    public static FriendFinderRequest createSwitchLocationRequest(String eventId, String userId, boolean enabled) {
        return checkMultiEvent(new FriendFinderRequest(eventId, enabled, userId));
    }

    public static FriendFinderRequest createUploadLocationRequest(String eventId, String userId, List<Double> location) {
        return checkMultiEvent(new FriendFinderRequest(eventId, userId, location));
    }

    /**
     * Runs after construction and overwrites eventId and multiEventId with null and appName with a
     * fixed string; a null request is returned as null, unchanged.
     */
    public static FriendFinderRequest checkMultiEvent(FriendFinderRequest request) {
        if (request != null) {
            request.setEventId(null);
            request.setMultiEventId(null);
            request.setAppName("com.pelvivio.endurance.experience");
        }
        return request;
    }
}
