/*
 * Action strings for broadcasts announcing that friend or participant data has been updated.
 */
package com.pelvivio.endurance.spectatorapp.model;

public class EventBroadcast {
    private static final String BROADCAST_PREFIX = "com.pelvivio.broadcast.";

    public static final String UPDATE_FRIEND = "com.pelvivio.broadcast.update_friend";
    public static final String UPDATE_PARTICIPANT = "com.pelvivio.broadcast.update_participant";
}
