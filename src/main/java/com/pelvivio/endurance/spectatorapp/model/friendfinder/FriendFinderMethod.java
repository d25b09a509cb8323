/*
 * Friend-finder methods, including an Unknown constant; ordinal values follow the declaration
 * order.
 */
package com.pelvivio.endurance.spectatorapp.model.friendfinder;

public enum FriendFinderMethod {
    Request,
    Accept,
    Remove,
    Disabled,
    Enabled,
    Unknown
}
