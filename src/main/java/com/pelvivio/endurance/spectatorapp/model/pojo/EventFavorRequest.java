/*
 * Carries a device id and a favorite flag as one request body; favorite is a primitive boolean, so
 * it always holds a value and is false only when the caller passes or sets false.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

/**
 * The EventFavorRequest Entity Class.
 */
public class EventFavorRequest {
    private String deviceAppUuid;
    private boolean favorite;

    public EventFavorRequest(String deviceAppUuid, boolean favorite) {
        this.deviceAppUuid = deviceAppUuid;
        this.favorite = favorite;
    }

    public String getDeviceAppUuid() {
        return deviceAppUuid;
    }

    public void setDeviceAppUuid(String deviceAppUuid) {
        this.deviceAppUuid = deviceAppUuid;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

}
