/*
 * Named friend-finder actions; ordinal values follow the declaration order.
 */
package com.pelvivio.endurance.spectatorapp.model.friendfinder;

public enum FriendFinderAction {
    Refresh,
    List,
    Relate,
    SendLoc,
    EnableLoc,
}
