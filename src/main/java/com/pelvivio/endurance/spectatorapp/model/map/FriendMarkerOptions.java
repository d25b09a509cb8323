/*
 * Marker options for a friend, taking the title, remote avatar and visibility from FriendItemInfo,
 * so the marker is hidden when tracking is disabled. Each location set later goes through verify
 * before the base class stores it and refreshes the icon.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

import android.location.Location;

import com.pelvivio.endurance.spectatorapp.viewcontroller.model.FriendItemInfo;

public class FriendMarkerOptions extends PeopleMarkerOptions {

    public FriendMarkerOptions(FriendItemInfo friendItemInfo) {
        super(friendItemInfo.getLocation());
        title(friendItemInfo.getName());
        remoteIcon(friendItemInfo.getAvatar());
        visible(friendItemInfo.isTrackingEnabled());
    }

    @Override
    public FriendMarkerOptions location(Location location) {
        super.location(verify(location));
        return this;
    }
}
