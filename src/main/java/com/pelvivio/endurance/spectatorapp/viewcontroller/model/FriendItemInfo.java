/*
 * Holds a friend's display data for people lists, filled from a friend entity, plus an optional
 * last known location that is set separately. The location is kept as an entity and turned into an
 * Android Location only when it is read.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.model;

import android.location.Location;

import com.pelvivio.endurance.spectatorapp.model.map.SimpleLocation;
import com.pelvivio.endurance.spectatorapp.model.pojo.FriendEntity;
import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;

public class FriendItemInfo extends PeopleItemInfo {

    private LocationEntity mLocation;

    private boolean mIsTrackingEnabled;

    public FriendItemInfo() {
    }

    public FriendItemInfo(String id, String imgName, String fullName) {
        super(id, imgName, fullName);
    }

    public FriendItemInfo(FriendEntity friendEntity) {
        // A null entity gives empty strings for every text field, and tracking stays false.
        if (friendEntity == null) {
            setId("");
            setAvatar("");
            setName("");
            setDescription("");
        } else {
            setId(friendEntity.getUserId());
            setAvatar(friendEntity.getPicture());
            setName(friendEntity.getName());
            setDescription(friendEntity.getStatus());

            mIsTrackingEnabled = friendEntity.isEnabledLocation();
        }
    }

    /**
     * Returns a new SimpleLocation built from the stored entity on every call, or null until
     * setLocation has been given a location.
     */
    public Location getLocation() {
        if (mLocation == null) {
            return null;
        }

        return new SimpleLocation(mLocation);
    }

    public void setLocation(LocationEntity location) {
        this.mLocation = location;
    }

    public boolean isTrackingEnabled() {
        return mIsTrackingEnabled;
    }
}
