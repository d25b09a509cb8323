/*
 * Builds a request that lists photo ids together with a type string. The outer class exposes only
 * getters, so the Builder is the only way to fill it: call addPhotoId for each id, optionally
 * setPhotoType, then build.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import java.util.ArrayList;
import java.util.List;

public class InappropriatePhotosRequest {
    private List<String> photoIds;
    private String type;

    public List<String> getPhotoIds() {
        return photoIds;
    }

    public String getType() {
        return type;
    }



    /**
     * Starts with an empty list, so a build() with no addPhotoId call yields an empty photoIds
     * list rather than null.
     */
    public static class Builder {
        private List<String> photoIds = new ArrayList<>();
        private String photoType;

        public Builder addPhotoId(String photoId) {
            photoIds.add(photoId);
            return this;
        }

        public Builder setPhotoType(String photoType) {
            this.photoType = photoType;
            return this;
        }

        public InappropriatePhotosRequest build(){
            InappropriatePhotosRequest request = new InappropriatePhotosRequest();
            // Hands over the builder's own list without copying, so ids added to the builder after
            // build() also show up in the built request.
            request.photoIds = this.photoIds;
            request.type = this.photoType;
            return request;
        }
    }

}
