/*
 * Asks the beacons web service for the beacon rules near a given major, and reports enter, dwell
 * and exit events for a beacon region. It supplies the service name and region-id key that
 * LocalRegionClient uses to build URLs and event bodies. Rule lookups run on the caller's thread,
 * while each event is posted by its own background task.
 */
package com.ralnevan.sdk.beacons;

import android.content.Context;

import com.ralnevan.sdk.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BeaconClient extends LocalRegionClient {

    private BeaconService beaconService;

	public BeaconClient(BeaconService beaconService, Context context) {
        super(context);
        this.beaconService = beaconService;
	}

    /**
     * java.lang.Integer major
     * java.lang.Integer maxBeacons
     *
     * @return java.util.ArrayList of [ BeaconRule, ... ]
     */

	public ArrayList<BeaconRule> beaconsNearbyMajor(Integer major, Integer maxBeacons) {

        Logger.d(BeaconService.TAG, "Beacons nearby major Request attempt");

        // A null result here, and at every failure below, makes GetRulesTask give up for now and
        // try again on a later ranging pass.
        if(major == null || maxBeacons == null) {
            return null;
        }

        JSONObject request = new JSONObject();
        try {
            request.put("major", major);
            request.put("maxBeacons", maxBeacons);
        } catch (JSONException e) {
            Logger.e(BeaconService.TAG, "Could not assemble json request");
            return null;
        }

        // Null means the request failed; an unreadable reply comes back as an empty array instead,
        // which yields an empty list rather than null.
        JSONArray list = regionsNearby(request);
        if(list == null) {
            return null;
        }

		ArrayList<BeaconRule> beaconRegions = new ArrayList<BeaconRule>();
		// Conversion is all or nothing: if any entry fails to read, the whole list is dropped.
		try {
            for(int i = 0; i < list.length(); i++) {
                JSONObject jsonObject = list.getJSONObject(i);
                beaconRegions.add(new BeaconRule(jsonObject));
            }

		} catch (Exception e) {
			Logger.e(BeaconService.TAG, "Could not extract json objects from beacon service", e);
			return null;
		}

		return beaconRegions;
	}

    /**
     * java.lang.String regionId
     */
    public void registerDwellEventForRegion(String regionId) {
        // The call returns at once while the task posts on a background thread; the first argument
        // becomes the last path segment of the event URL.
        new RegisterEventTask().execute("dwell", regionId);
    }

    /**
     * java.lang.String regionId
     */
	public void registerEnterEventForRegion(String regionId) {
        new RegisterEventTask().execute("enter", regionId);
    }

    /**
     * java.lang.String regionId
     */
	public void registerExitWithDwellEventForRegion(String regionId) {
        new RegisterEventTask().execute("exitWithDwell", regionId);
	}

    /**
     * java.lang.String regionId
     */
	public void registerExitWithoutDwellEventForRegion(String regionId) {
        new RegisterEventTask().execute("exitWithoutDwell", regionId);
    }

    @Override
    protected String regionIdField() {
        return "beaconRegionId";
    }

    @Override
    protected String service() {
        return "beacons";
    }
}
