/*
 * Location subclass whose shortcut constructors mark new fixes with the GPS provider. Forms
 * without a time leave it at 0, which PeopleMarkerOptions treats as never expired. The
 * two-argument form also leaves accuracy unset, and the LocationEntity form narrows accuracy to
 * float.
 */
package com.pelvivio.endurance.spectatorapp.model.map;

import android.location.Location;
import android.location.LocationManager;

import com.pelvivio.endurance.spectatorapp.model.pojo.LocationEntity;

public class SimpleLocation extends Location {

    public SimpleLocation(Location l) {
        // Copy constructor, keeping the provider, time and accuracy of the given Location.
        super(l);
    }

    public SimpleLocation(double latitude, double longitude) {
        super(LocationManager.GPS_PROVIDER);
        setLatitude(latitude);
        setLongitude(longitude);
    }

    public SimpleLocation(double latitude, double longitude, float accuracy) {
        this(latitude, longitude, accuracy, 0);
    }

    public SimpleLocation(LocationEntity locationEntity) {
        this(locationEntity.getLatitude(), locationEntity.getLongitude(), (float) locationEntity.getAccuracy(), locationEntity.getGeoTime());
    }

    public SimpleLocation(double latitude, double longitude, float accuracy, long time) {
        super(LocationManager.GPS_PROVIDER);
        setLatitude(latitude);
        setLongitude(longitude);
        setAccuracy(accuracy);
        setTime(time);
    }
}
