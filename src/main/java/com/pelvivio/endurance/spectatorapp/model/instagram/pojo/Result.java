/*
 * Top-level Instagram tag search response holding metadata, the media list and pagination.
 */
package com.pelvivio.endurance.spectatorapp.model.instagram.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Result implements Serializable {
    private Meta meta;
    /**
     * Starts empty so getData is non-null when the JSON has no data key; an explicit null value
     * still overwrites it.
     */
    private List<InstagramData> data = new ArrayList<>();
    private Pagination pagination;

    public Meta getMeta() {
        return meta;
    }

    public List<InstagramData> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

}
