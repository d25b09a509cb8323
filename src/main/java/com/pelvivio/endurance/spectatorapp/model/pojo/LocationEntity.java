package com.pelvivio.endurance.spectatorapp.model.pojo;

import android.location.Location;

/**
 * A position fix as the server sends and takes it: degrees, accuracy in metres and the fix time
 * in milliseconds since the epoch.
 */
public class LocationEntity {

    private double latitude;
    private double longitude;
    private double accuracy;
    private long geoTime;

    public LocationEntity() {
    }

    public LocationEntity(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        geoTime = location.getTime();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public long getGeoTime() {
        return geoTime;
    }

    public void setGeoTime(long geoTime) {
        this.geoTime = geoTime;
    }

    /**
     * No fix: latitude and longitude both still 0, as for a person who has not reported a
     * position yet.
     */
    public boolean isEmpty() {
        return latitude == 0 && longitude == 0;
    }
}
