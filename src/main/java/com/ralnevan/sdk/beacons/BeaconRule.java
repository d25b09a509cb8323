package com.ralnevan.sdk.beacons;

import com.ralnevan.sdk.util.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so it can be put into broadcast intents as an extra.
 */
public class BeaconRule implements Serializable {

	private double radius;
	private String beaconRegionId;
	private Long dwell;
	private Integer major;
	private Integer minor;

	BeaconRule(JSONObject beaconJsonObject) {
		// Fields are read in order and parsing stops at the first missing or bad one, so later
		// fields keep their defaults (null, or 0 for radius).
		try {
			radius = beaconJsonObject.getDouble("radius");
			beaconRegionId = beaconJsonObject.getString("beaconRegionId");
			dwell = beaconJsonObject.getLong("dwell");
			major = beaconJsonObject.getInt("major");
			minor = beaconJsonObject.getInt("minor");
		} catch (JSONException e) {
			Logger.e(BeaconService.TAG, "Could not decode BeaconRegion from JSON");
		}
	}

    /**
     * Returns null if no ID has been set
     */
    public String getBeaconRegionId() {
        return beaconRegionId;
    }

    /**
     * Returns the dwell time for this rule
     *
     * @return Long - null if no dwell time was decoded
     */
    public Long getDwell() {
        return dwell;
    }

    /**
     * Returns the major number of this beacon
     *
     * @return Integer
     */
	public Integer getMajor() {
		return major;
	}

    /**
     * Returns the minor number of this beacon
     *
     * @return Integer
     */
	public Integer getMinor() {
		return minor;
	}

    /**
     * Returns radius as a double
     *
     * @return - set to 0 if no radius was defined
     */
	public double getRadius() {
		return radius;
	}
}
