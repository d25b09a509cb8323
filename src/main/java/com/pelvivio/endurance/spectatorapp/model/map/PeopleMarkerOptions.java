/*
 * Base marker options for people that recompute the icon whenever a location is set, so the
 * expired look follows the age of the fix.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

import android.location.Location;

import event.module.map.GeolocationMarkerOptions;

import org.joda.time.DateTime;

public abstract class PeopleMarkerOptions extends GeolocationMarkerOptions {

    public PeopleMarkerOptions(Location location) {
        super(location);
    }

    @SuppressWarnings("unchecked")
    @Override
    public PeopleMarkerOptions location(Location location) {
        super.location(location);
        icon(getIcon());
        return this;
    }

    protected boolean isExpired() {
        Location location = getLocation();
        if (location == null) {
            return false;
        }
        long time = location.getTime();
        if (time == 0) {
            return false;
        }
        // A fix is expired once it is more than 60 seconds old: taken 61 s ago, the due time is 1
        // s in the past, so true; taken 30 s ago gives false.
        DateTime dueDate = new DateTime(time).plusSeconds(60);
        return dueDate.isBeforeNow();
    }
}
