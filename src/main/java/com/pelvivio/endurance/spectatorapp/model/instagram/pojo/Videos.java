/*
 * Gson model for the video variants of an Instagram media item, mapping the standard_resolution,
 * low_resolution and low_bandwidth JSON keys to Media fields. The default Gson from
 * GsonConverterFactory.create() ignores @Expose, so the @SerializedName names drive the mapping.
 * Java serialization of an instance also needs Media to be Serializable.
 */
package com.pelvivio.endurance.spectatorapp.model.instagram.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Videos implements Serializable {

    @SerializedName("standard_resolution")
    @Expose
    private Media standard_resolution;

    @SerializedName("low_resolution")
    @Expose
    private Media low_resolution;

    @SerializedName("low_bandwidth")
    @Expose
    private Media low_bandwidth;


    public Media getLow_bandwidth() {
        return low_bandwidth;
    }

    public void setLow_bandwidth(Media low_bandwidth) {
        this.low_bandwidth = low_bandwidth;
    }

    public Media getLow_resolution() {
        return low_resolution;
    }

    public void setLow_resolution(Media low_resolution) {
        this.low_resolution = low_resolution;
    }

    public Media getStandard_resolution() {
        return standard_resolution;
    }

    public void setStandard_resolution(Media standard_resolution) {
        this.standard_resolution = standard_resolution;
    }

}
