/*
 * Carries application, event, device and photo identifiers plus an OS type string. It can be
 * filled through its setters, or through the nested Builder, whose build copies the collected
 * values and stamps a fixed OS type.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

public class PhotoViewRequest {
    private String applicationId;
    private String eventId;
    private String deviceAppId;
    private String osType;
    private String photoId;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getDeviceAppId() {
        return deviceAppId;
    }

    public void setDeviceAppId(String deviceAppId) {
        this.deviceAppId = deviceAppId;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    /**
     * Collects four identifiers through chained setters, each returning the same builder; there is
     * no builder setter for osType.
     */
    public static class Builder {
        private String applicationId;
        private String eventId;
        private String deviceUniqueId;
        private String photoId;

        public Builder setAppId(String appId) {
            this.applicationId = appId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceUniqueId = deviceId;
            return this;
        }

        public Builder setPhotoId(String photoId) {
            this.photoId = photoId;
            return this;
        }

        public Builder setEventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        /**
         * Copies the collected values into a new request, leaving null any field whose setter was
         * never called; the builder's deviceUniqueId becomes the request's deviceAppId.
         */
        public PhotoViewRequest build() {
            PhotoViewRequest req = new PhotoViewRequest();
            req.applicationId = this.applicationId;
            req.eventId = this.eventId;
            req.deviceAppId = this.deviceUniqueId;
            req.photoId = this.photoId;
            // Always overwrites osType with this fixed string, so a built request carries no other
            // OS type unless setOsType is called on it afterwards.
            req.osType = "ANDROID-v1.5.10.1307-global";
            return req;
        }
    }
}
