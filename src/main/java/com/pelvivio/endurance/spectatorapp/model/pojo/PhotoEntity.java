package com.pelvivio.endurance.spectatorapp.model.pojo;

import java.io.Serializable;

/**
 * One photo of the event gallery (GET event/photo). Serializable because a page of photos travels
 * in an intent inside a Pagination.
 */
public class PhotoEntity implements Serializable {

    /**
     * Keep this at 1 unless the fields change incompatibly. A mismatch makes reading back a photo
     * passed in an intent fail.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String photoType;
    private String smallUrl;
    private String largeUrl;
    private String description;
    private int views;

    public String getId() {
        return id;
    }

    public String getPhotoType() {
        return photoType;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getViews() {
        return views;
    }
}
