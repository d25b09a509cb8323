/*
 * Friend-finder statuses, including an Unknown constant; ordinal values follow the declaration
 * order.
 */
package com.pelvivio.endurance.spectatorapp.model.friendfinder;

public enum FriendFinderStatus {
    Available,
    Pending,
    Waiting,
    Connected,
    Disabled,
    Unknown
}
