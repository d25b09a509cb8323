/*
 * Keeps the device's registered geofence triggers in step with the regions a cloud service returns
 * for the user's location, and sends enter and exit events back to that service. An update starts
 * in registerNearbyGeofences or restoreGeofences. Under updateLock, these mark an update as in
 * progress, create a GeofenceUpdateStatus and connect the Play Services client. onConnected then
 * fetches the regions and compares them with the stored ones on a background thread. Triggers are
 * removed, added or both, and each asynchronous result callback continues the chain until
 * disconnectClient ends it. The server JSON is saved through SdkData as the stored regions, which
 * the next update reads as the current set.
 */
package com.ralnevan.sdk.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n"
			+ "5725E28, 5725S01, 5725I03\n"
			+ "\u05b2\u00a9 Copyright Sample Vendor 2014, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";

	private static final String TAG = "GeofenceManager";

	/**
	 * Guards creation of the shared instance in getInstance; updates use updateLock instead.
	 */
	private static final Object LOCK = new Object();

	private static GeofenceManager instance;

	/**
	 * These keys are read both from server responses and from the stored regions, so both must
	 * share one JSON layout: a "locations" array of objects holding regionId, latitude, longitude
	 * and radius.
	 */
	private static final String JSON_ATTR_LATITUDE = "latitude";
	private static final String JSON_ATTR_LONGTITUDE = "longitude";
	private static final String JSON_ATTR_LOCATIONS = "locations";
	private static final String JSON_ATTR_REGIONID = "regionId";
	private static final String JSON_ATTR_RADIUS = "radius";

	/**
	 * Set to true when an update connects the client, and cleared only by disconnectClient or
	 * onConnectionFailed. While it is true, registerNearbyGeofences and restoreGeofences refuse to
	 * start another update. Writes happen under updateLock.
	 */
	private boolean updatingGeofencesInProgress = false;

	private final Object updateLock = new Object();

	private Context context;
	private GoogleApiClient googleApiClient;
	/**
	 * Holds the state of the running update. Callbacks and the onConnected thread read it without
	 * null checks, so it must stay non-null from connect until disconnectClient or
	 * onConnectionFailed clears it.
	 */
	private GeofenceUpdateStatus currentUpdateStatus = null;

	/**
	 * The client is only built here, not connected; connect is called once per update by
	 * registerNearbyGeofences or restoreGeofences, and this object receives its connection events.
	 */
	protected GeofenceManager(Context context) {
		this.context = context;
		googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
	}

	/**
	 * Registers enter/exit triggers for the given geofences, expiring after one week.
	 */
	private void addNewGeofences(List<RalnevanGeofence> newGeofences) {
		try {
			// Each region becomes one circular trigger whose request id is the region id.
			// removeCurrentGeofences later removes triggers by the same ids.
			List<Geofence> geofences = new ArrayList<Geofence>(newGeofences.size());
			for (RalnevanGeofence g : newGeofences) {
				geofences.add(new Geofence.Builder()
						.setCircularRegion(g.getLat(), g.getLng(), g.getRadius())
						.setRequestId(g.getRegionId())
						.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
					    | Geofence.GEOFENCE_TRANSITION_EXIT)
						.setExpirationDuration(604800000L)
						.build());
				Logger.d(TAG, "onRemoveGeofencesByPendingIntentResult: added geofence trigger for: " + g);
			}

			// The result arrives asynchronously in AddGeofencesCallback, which ends in
			// onAddGeofencesResult; that method does the disconnect on this path.
			LocationServices.GeofencingApi.addGeofences(googleApiClient, geofences,
					getTransitionPendingIntent()).setResultCallback(
					new AddGeofencesCallback(this, geofences));
		} catch (Throwable t) {
			// If building or registering fails, the update ends here, and the stored regions are
			// left unchanged.
			Logger.e(TAG, "unexpected error while building geofences triggers", t);
			disconnectClient();
		}
	}

	private String createDebugString(Location location) {
		return "lat = " + location.getLatitude() + " lng = " + location.getLongitude()
				+ " provider = " + location.getProvider() + " accuracy = "
				+ location.getAccuracy();
	}

	/**
	 * Every update path ends here. Clearing the flag and the status under the lock lets the next
	 * registerNearbyGeofences or restoreGeofences start a fresh update.
	 */
	private void disconnectClient() {
		googleApiClient.disconnect();

		synchronized (updateLock) {
			updatingGeofencesInProgress = false;
			currentUpdateStatus = null;
		}
	}

	/**
	 * Returns an empty list, never null, for null input, unparsable text or a missing "locations"
	 * array. Entries lacking any of the four keys are skipped and logged. A JSONException, for
	 * example a non-numeric latitude, stops the loop, and the entries parsed so far are returned.
	 */
	public static List<RalnevanGeofence> getGeofenceInfoFromResponse(String jsonResponse) {

		LinkedList<RalnevanGeofence> geofences = new LinkedList<RalnevanGeofence>();

		try {
			if (jsonResponse != null) {
				JSONObject jsonResponseObject = getJSONFromResponse(jsonResponse);
				if (jsonResponseObject != null) {
					if (jsonResponseObject.has(JSON_ATTR_LOCATIONS)) {
						JSONArray locationsJSONArray = jsonResponseObject
								.getJSONArray(JSON_ATTR_LOCATIONS);
						JSONObject currentLocation;
						for (int k = 0; k < locationsJSONArray.length(); ++k) {
							currentLocation = locationsJSONArray.getJSONObject(k);
							if (currentLocation.has(JSON_ATTR_REGIONID)
									&& currentLocation.has(JSON_ATTR_LATITUDE)
									&& currentLocation.has(JSON_ATTR_LONGTITUDE)
									&& currentLocation.has(JSON_ATTR_RADIUS)) {
								geofences.add(new RalnevanGeofence(currentLocation
										.getString(JSON_ATTR_REGIONID), currentLocation
										.getDouble(JSON_ATTR_LATITUDE), currentLocation
										.getDouble(JSON_ATTR_LONGTITUDE),
										(float) currentLocation.getDouble(JSON_ATTR_RADIUS)));
							} else {
								Logger.e(TAG, "Missing attribute(s) in a geofence object: "
										+ currentLocation);
							}
						}
					} else {
						Logger.e(TAG,
								"Missing locations attribute in geofences response object: "
										+ jsonResponseObject);
					}
				} else {
					Logger.e(TAG, "Missing JSON object in geofences response");
				}
			}
		} catch (JSONException e) {
			Logger.e(TAG, "Error requesting location", e);
		}
		return geofences;
	}

	/**
	 * Post the location matching the geofences to the Ralnevan Cloud Service for retrieving the
	 * geofence info
	 * 
	 * @param location
	 *            the location to be used for geofence center points
	 * @return the geofences received, or an empty list if the request failed
	 */
	private List<RalnevanGeofence> getGeofenceInfoFromRalnevanCloud(Location location) {
		List<RalnevanGeofence> geofences = new LinkedList<RalnevanGeofence>();
		String applicationKey = RalnevanSDK.getAppKey(context);

		// The URL is the endpoint base with /locations/<app key>/local appended. The body asks for
		// up to 15 regions around the given point.
		Uri.Builder builder = Uri.parse(Endpoint.getInstance(context).getTwoPlusURL()).buildUpon()
				.appendPath("locations").appendPath(applicationKey)
				.appendPath("local");

		String url = builder.build().toString();

		String message = "{\"latitude\": " + location.getLatitude() + ", "
				+ "\"longitude\": " + location.getLongitude() + ", "
				+ "\"maxLocations\": 15}";

		try {
			HttpHelper.Response response = HttpHelper.post(url, message, "json");

			// Only a 200 answer is parsed, and only then is its raw JSON kept on the status. A
			// non-null JSON later tells onConnected and onRemovedGeofences that the server
			// answered, even if it returned no regions. Any other code, or an I/O error, yields an
			// empty list and leaves the JSON null. Requires currentUpdateStatus to be set.
			if (response.getHttpResponseCode() == 200) {
				String responseMessage = response.getResponseMessage();
				geofences = getGeofenceInfoFromResponse(responseMessage);
				currentUpdateStatus.setGeofencesJSON(responseMessage);
			}
		} catch (MalformedURLException e) {
			Logger.e(TAG, "Error requesting location", e);
		} catch (IOException e) {
			Logger.e(TAG, "Error requesting location", e);
		}

		return geofences;
	}

	/**
	 * Later calls return the first instance whatever context they pass. The unsynchronized check
	 * skips locking once the instance exists, and the check inside LOCK stops two threads from
	 * each building one.
	 */
	public static GeofenceManager getInstance(Context context) {
		if (instance() != null) {
			return instance();
		}
		synchronized (LOCK) {
			if (GeofenceManager.instance() == null) {
				instance = new GeofenceManager(context);
			}
		}

		return instance();
	}

	/**
	 * Despite its throws clause, a parse error is logged and returns null rather than propagating,
	 * so callers must handle a null result.
	 */
	private static JSONObject getJSONFromResponse(String jsonResponseMessage)
			throws JSONException {
		JSONObject jsonResponseObject = null;
		try {
			jsonResponseObject = new JSONObject(jsonResponseMessage);
		} catch (JSONException jsonEx) {
			Logger.e(
					TAG,
					"JSON Exception in reg response: HttpCode:" + jsonResponseMessage
							+ " ,HttpResponseMsg: " + jsonResponseMessage,
					jsonEx);
		}
		return jsonResponseObject;
	}

	/**
	 * Creates a PendingIntent that triggers a command to handle geofence transitions.
	 */
	private PendingIntent getTransitionPendingIntent() {
		// Request code 0 and FLAG_UPDATE_CURRENT return the same PendingIntent on every call.
		// Removing triggers by this intent therefore removes every trigger that addNewGeofences
		// registered with it.
		Intent intent = new Intent(context, GeofenceIntentService.class);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static GeofenceManager instance() {
		return instance;
	}

	/**
	 * Checks only that Play Services is available on the device, not whether googleApiClient is
	 * connected.
	 */
	private boolean isServicesConnected() {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	private boolean isUpdatingGeofencesInProgress() {
		return updatingGeofencesInProgress;
	}

	/**
	 * Runs after a successful removal, either of all triggers or of some by id. If there are new
	 * regions, it hands off to addNewGeofences and returns without disconnecting, because the add
	 * callback disconnects. Otherwise it saves the server JSON as the stored regions, which after
	 * an empty server answer leaves no regions stored.
	 */
	private void onRemovedGeofences() {
		if (!currentUpdateStatus.getNewGeofences().isEmpty()) {
			Logger.d(TAG,
					"onRemovedGeofences: found new geofences - adding them");
			try {
				addNewGeofences(currentUpdateStatus.getNewGeofences());
				return;
			} catch (Throwable t) {
				Logger.e(TAG, "unexpected error while building geofences triggers", t);

				// Adding did not go through, but the deprecated triggers are already gone. The
				// stored regions are pruned of them so the stored state matches the triggers that
				// remain.
				if (!currentUpdateStatus.getDeprecatedGeofences().isEmpty()) {
					Logger.d(TAG,
							"onRemovedGeofences: deprecated geofences were removed - updating current geofences state");
					try {
						JSONObject currentRegions = getJSONFromResponse(SdkData
								.getCurrentRegions(context));

						removeDeprecatedGeofences(currentRegions, currentUpdateStatus
								.getDeprecatedGeofences());

						SdkData.setCurrentRegions(context, currentRegions.toString());
						Logger.d(TAG,
								"onRemovedGeofences: new geofences status: "
										+ SdkData.getCurrentRegions(context));
					} catch (JSONException ex) {
						Logger.e(
								TAG,
								"JSON Exception while parsing geofences JSON: "
										+ ex.getMessage()
										+ ". Current geofences state is invalid!!!");
					}
				}
			}
		} else {
			Logger.d(TAG, "onRemovedGeofences: no new geofences - disconnecting");

			SdkData.setCurrentRegions(context, currentUpdateStatus.getGeofencesJSON());
			Logger.d(TAG,
					"onRemovedGeofences: new geofences status: "
							+ SdkData.getCurrentRegions(context));
		}

		disconnectClient();
	}

	/**
	 * Removes only the triggers whose request ids match the given regions. The result goes through
	 * RemoveDeprecatedGeofencesCallback to onRemoveGeofencesByRequestIdsResult.
	 */
	private void removeCurrentGeofences(List<RalnevanGeofence> geofences) {
		List<String> regionIDs = new ArrayList<String>(geofences.size());

		for (RalnevanGeofence g : geofences) {
			regionIDs.add(g.getRegionId());
		}

		LocationServices.GeofencingApi.removeGeofences(googleApiClient, regionIDs)
				.setResultCallback(new RemoveDeprecatedGeofencesCallback(this));
	}

	/**
	 * Rewrites the "locations" array of currentRegions in place, keeping every entry whose
	 * regionId is not deprecated. For example, stored [A, B, C] with B deprecated becomes [A, C].
	 * It throws JSONException if "locations" or an entry's regionId is missing.
	 */
	private void removeDeprecatedGeofences(JSONObject currentRegions,
			List<RalnevanGeofence> deprecatedGeofences) throws JSONException {
		List<String> deprecatedRegionIDs = new ArrayList<String>(deprecatedGeofences.size());

		for (RalnevanGeofence g : deprecatedGeofences) {
			deprecatedRegionIDs.add(g.getRegionId());
		}
		JSONArray currentLocationsArray = currentRegions
				.getJSONArray(GeofenceManager.JSON_ATTR_LOCATIONS);
		JSONArray updatedLocationsArray = new JSONArray();
		int locationIndex = 0;
		for (int i = 0; i < currentLocationsArray.length(); ++i) {
			JSONObject geofence = currentLocationsArray.getJSONObject(i);

			if (!deprecatedRegionIDs.contains(geofence
					.getString(GeofenceManager.JSON_ATTR_REGIONID))) {
				updatedLocationsArray.put(locationIndex++, geofence);
			}
		}

		currentRegions.put(GeofenceManager.JSON_ATTR_LOCATIONS, updatedLocationsArray);
	}

	/**
	 * Post a geofence enter or exit event to the Ralnevan Cloud service
	 * 
	 * @param geofenceId
	 *            the geofence entered or exited
	 * @param entering
	 *            true for an enter event, false for an exit event
	 * 
	 * @return true if a 204 response was received or false otherwise
	 */
	private boolean sendGeofenceReportUpdateToRalnevanCloud(String geofenceId, boolean entering) {
		final String ENTERING = "entering";
		final String EXITING = "exiting";

		String applicationKey = RalnevanSDK.getAppKey(context);
		// The URL ends in /locations/<app key>/enter or /exit, and the body carries the device xid
		// and the region id.
		String path = (entering ? "enter" : "exit");

		Uri.Builder builder = Uri.parse(Endpoint.getInstance(context).getTwoPlusURL()).buildUpon()
				.appendPath("locations").appendPath(applicationKey)
				.appendPath(path);

		String url = builder.build().toString();

		String message = "{\"xid\": \"" + SdkData.getXid(context) + "\", " + "\"regionId\": \""
				+ geofenceId + "\"}";

		try {
			Logger.d(TAG, "sendGeofenceReportUpdateToRalnevanCloud: sending "
					+ (entering ? ENTERING : EXITING) + " event for geofence: "
					+ geofenceId);
			HttpHelper.Response response = HttpHelper.post(url, message, "json");

			// Only 204 counts as delivered. Any other code, or any exception caught below, returns
			// false.
			if (response.getHttpResponseCode() == 204) {
				return true;
			}
		} catch (Exception e) {
			Logger.e(TAG, "Failed to send " + (entering ? ENTERING : EXITING)
					+ " event for region: " + geofenceId, e);
		}
		return false;
	}

	/**
	 * On failure the removals already made still stand, so the deprecated regions are dropped from
	 * the stored regions while the new ones are not recorded. On success the server JSON replaces
	 * the stored regions. In a restore that JSON is null, so the stored regions stay as they were.
	 */
	public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
		if (statusCode != CommonStatusCodes.SUCCESS) {
			Logger.e(TAG,
					"Adding geofences failed");

			if (!currentUpdateStatus.getDeprecatedGeofences().isEmpty()) {
				Logger.d(TAG,
						"onAddGeofencesResult: deprecated geofences were removed - updating current geofences state");
				try {
					JSONObject currentRegions = getJSONFromResponse(SdkData
							.getCurrentRegions(context));

					removeDeprecatedGeofences(currentRegions, currentUpdateStatus
							.getDeprecatedGeofences());

					SdkData.setCurrentRegions(context, currentRegions.toString());
					Logger.d(TAG,
							"onAddGeofencesResult - thread: new geofences status: "
									+ SdkData.getCurrentRegions(context));
				} catch (JSONException ex) {
					Logger.e(
							TAG,
							"JSON Exception while parsing geofences JSON: "
									+ ex.getMessage()
									+ ". Current geofences state is invalid!!!");
				}
			}
		} else {
			Logger.d(TAG,
					"onAddGeofencesResult: event received. adding geofences succeeded");

			if (currentUpdateStatus.getGeofencesJSON() != null) {
				SdkData.setCurrentRegions(context, currentUpdateStatus.getGeofencesJSON());

				Logger.d(TAG,
						"onAddGeofencesResult - thread: new geofences status: "
								+ SdkData.getCurrentRegions(context));
			}
		}
		disconnectClient();
	}

	@Override
	public void onConnected(Bundle bundle) {
		Logger.d(TAG, "onConnected: event received");

		// geofence update
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (currentUpdateStatus.getLocation() != null) {
					Logger.d(TAG,
							"onConnected - thread: retrieving geofences for: "
									+ createDebugString(currentUpdateStatus.getLocation()));

					// setReceivedGeofences must come before setCurrentGeofences, which reads the
					// received list to sort the stored regions into remaining, deprecated and new.
					currentUpdateStatus
							.setReceivedGeofences(getGeofenceInfoFromRalnevanCloud(currentUpdateStatus
									.getLocation()));
					currentUpdateStatus
							.setCurrentGeofences(getGeofenceInfoFromResponse(SdkData
									.getCurrentRegions(context)));

					Logger.d(TAG,
							"onConnected - thread: received geofences for: "
									+ createDebugString(currentUpdateStatus.getLocation())
									+ " - " + currentUpdateStatus.getReceivedGeofences());

					// An empty result also covers a failed request, since
					// getGeofenceInfoFromRalnevanCloud returns an empty list on error. After a
					// successful request only the deprecated triggers, which here are all the
					// stored ones, are removed. After a failed request (no JSON kept) the stored
					// triggers and regions are left as they are.
					if (currentUpdateStatus.getReceivedGeofences().isEmpty()) {
						Logger.d(TAG,
								"onConnected - thread: no geofences found for: "
										+ createDebugString(currentUpdateStatus.getLocation()));

						// This removal is done by PendingIntent, but its result goes to the
						// request-id handler; both handlers lead to onRemovedGeofences. With no
						// received regions the new list is empty, so that method saves the
						// empty-answer JSON and disconnects.
						if (!currentUpdateStatus.getDeprecatedGeofences().isEmpty()
								&& currentUpdateStatus.getGeofencesJSON() != null) {
							Logger.d(TAG,
									"onConnected - thread: found deprecated geofences - removing all deprecated geofences");
							LocationServices.GeofencingApi.removeGeofences(googleApiClient,
									getTransitionPendingIntent()).setResultCallback(
									new RemoveDeprecatedGeofencesCallback(GeofenceManager.this));
							return;
						}

						Logger.d(TAG,
								"onConnected - thread: no deprecated geofences found - disconnecting");
						disconnectClient();
						return;
					} else if (currentUpdateStatus.getRemainingGeofences().isEmpty()) {
						Logger.d(TAG,
								"onConnected - thread: no remaining geofences found - removing all of the current geofences: "
										+ createDebugString(currentUpdateStatus.getLocation()));
						LocationServices.GeofencingApi.removeGeofences(googleApiClient,
								getTransitionPendingIntent()).setResultCallback(
								new RemoveAllGeofencesCallback(GeofenceManager.this));
						return;
					} else if (!currentUpdateStatus.getDeprecatedGeofences().isEmpty()) {
						Logger.d(TAG,
								"onConnected - thread: some current geofences are deprecated - partial geofence triggers removal");
						removeCurrentGeofences(currentUpdateStatus.getDeprecatedGeofences());
						return;
					} else {
						Logger.d(TAG,
								"onConnected - thread: no deprecated geofences found - no geofence triggers removal");
						if (!currentUpdateStatus.getNewGeofences().isEmpty()) {
							Logger.d(TAG,
									"onConnected - thread: found new geofences - adding triggers");
							addNewGeofences(currentUpdateStatus.getNewGeofences());
							return;
						}

						Logger.d(TAG,
								"onConnected - thread: no new geofences - no geofence triggers addition");
						disconnectClient();
						return;
					}
				} else {
					// restore geofences - no update
					Logger.d(TAG,
							"onConnected - thread: restoring geofences");
					// A restore has no location. The stored regions act as the received set
					// against an empty current set, so remaining and deprecated are empty and
					// every stored region is new and re-added. geofencesJSON stays null, so the
					// stored regions are not rewritten.
					currentUpdateStatus
							.setReceivedGeofences(getGeofenceInfoFromResponse(SdkData
									.getCurrentRegions(context)));
					currentUpdateStatus
							.setCurrentGeofences(new ArrayList<RalnevanGeofence>());

					if (!currentUpdateStatus.getNewGeofences().isEmpty()) {
						Logger.d(TAG,
								"onConnected - thread: found geofences to restore");
						addNewGeofences(currentUpdateStatus.getNewGeofences());
						return;
					}

					Logger.d(TAG,
							"onConnected - thread: no geofences to restore");
					disconnectClient();
					return;

				}
			}
		}).start();
	}

	@Override
	public void onConnectionFailed(ConnectionResult cr) {
		synchronized (updateLock) {
			updatingGeofencesInProgress = false;
			currentUpdateStatus = null;

			Logger.d(TAG,
					"onConnectionFailed: Location client connection failed: " + cr.getErrorCode());
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Logger.d(TAG, "onDisconnected: event received.");
	}

	public void onDisconnected() {
		Logger.d(TAG, "onDisconnected: event received.");
	}

	/**
	 * Reached when every trigger was removed by PendingIntent. A failure ends the update with the
	 * stored regions untouched.
	 */
	public void onRemoveGeofencesByPendingIntentResult(int statusCode) {
		if (statusCode != CommonStatusCodes.SUCCESS) {
			Logger.e(TAG,
					"Removing all geofences failed");
			disconnectClient();
		} else {
			Logger.d(TAG,
					"onRemoveGeofencesByPendingIntentResult: event received. removing all geofences succeeded");
			onRemovedGeofences();
		}
	}

	/**
	 * Reached after a removal by request ids, and after the all-triggers removal in onConnected's
	 * empty-answer branch. A failure ends the update with the stored regions untouched.
	 */
	public void onRemoveGeofencesByRequestIdsResult(int statusCode) {
		if (statusCode != CommonStatusCodes.SUCCESS) {
			Logger.e(TAG,
					"Removing deprecated geofences failed");
			disconnectClient();
		} else {
			Logger.d(TAG,
					"onRemoveGeofencesByPendingIntentResult: event received. removing deprecated geofences succeeded");
			onRemovedGeofences();
		}
	}

	public void registerNearbyGeofences(Location location) {
		// A null location must not reach GeofenceUpdateStatus, because there a null location
		// selects the restore branch in onConnected.
		if (location == null) {
			Logger.e(TAG, "registerNearbyGeofences received a null location");
			return;
		}

		Logger.d(TAG,
				"registerNearbyGeofences: was called with location: " + createDebugString(location));

		// The check outside the lock is a fast path. The repeated check inside updateLock ensures
		// that only one caller sets the flag and calls connect.
		if (!isUpdatingGeofencesInProgress() && isServicesConnected()) {
			Logger.d(TAG,
					"registerNearbyGeofences: calling connect");
			// ready to update geofences - synchronize to avoid both calling connect

			synchronized (updateLock) {
				if (!isUpdatingGeofencesInProgress()) {

					updatingGeofencesInProgress = true;
					currentUpdateStatus = new GeofenceUpdateStatus(location);

					googleApiClient.connect();
				}
			}
		} else {
			if (updatingGeofencesInProgress) {
				Logger.d(TAG,
						"registerNearbyGeofences: not connecting - update in progress");
			} else {
				Logger.d(TAG,
						"registerNearbyGeofences: not connecting - service is not connected");
			}
		}
	}

	/**
	 * Does the whole check under the lock. The null location makes onConnected re-register the
	 * stored regions instead of asking the server.
	 */
	public void restoreGeofences() {
		Logger.d(TAG,
				"restoreGeofences - restore request");

		synchronized (updateLock) {
			if (!isUpdatingGeofencesInProgress() && isServicesConnected()) {
				updatingGeofencesInProgress = true;
				currentUpdateStatus = new GeofenceUpdateStatus(null);

				googleApiClient.connect();
			}
		}
	}

	/**
	 * Thin wrappers that fix the direction of the event report; their return value is the report's
	 * delivery result.
	 */
	boolean sendGeofenceEnteringReportUpdateToRalnevanCloud(String geofenceId) {
		return sendGeofenceReportUpdateToRalnevanCloud(geofenceId, true);
	}

	boolean sendGeofenceExitingReportUpdateToRalnevanCloud(String geofenceId) {
		return sendGeofenceReportUpdateToRalnevanCloud(geofenceId, false);
	}

	/**
	 * Turns the add result into a status code plus the request ids of the triggers sent, and
	 * passes them to onAddGeofencesResult.
	 */
	private static class AddGeofencesCallback implements ResultCallback<Status> {
		private GeofenceManager manager;
		private List<Geofence> addedGeofences;

		private AddGeofencesCallback(GeofenceManager manager, List<Geofence> geofences) {
			this.manager = manager;
			this.addedGeofences = geofences;
		}

		@Override
		public void onResult(Status status) {
			int count = addedGeofences.size();
			String[] requestIds = new String[count];
			for (int i = 0; i < count; i++) {
				requestIds[i] = addedGeofences.get(i).getRequestId();
			}
			manager.onAddGeofencesResult(status.getStatusCode(), requestIds);
		}
	}

	/**
	 * Passes the status code of a removal by PendingIntent to
	 * onRemoveGeofencesByPendingIntentResult.
	 */
	private static class RemoveAllGeofencesCallback implements ResultCallback<Status> {
		private GeofenceManager manager;

		private RemoveAllGeofencesCallback(GeofenceManager manager) {
			this.manager = manager;
		}

		@Override
		public void onResult(Status status) {
			manager.onRemoveGeofencesByPendingIntentResult(status.getStatusCode());
		}
	}

	/**
	 * Passes the status code of a removal to onRemoveGeofencesByRequestIdsResult; onConnected also
	 * uses it for one PendingIntent removal.
	 */
	private static class RemoveDeprecatedGeofencesCallback implements ResultCallback<Status> {
		private GeofenceManager manager;

		private RemoveDeprecatedGeofencesCallback(GeofenceManager manager) {
			this.manager = manager;
		}

		@Override
		public void onResult(Status status) {
			manager.onRemoveGeofencesByRequestIdsResult(status.getStatusCode());
		}
	}

	/**
	 * State for a single update, created when the client connects and dropped when the update
	 * ends. Its lists only grow, so setCurrentGeofences must run at most once per instance.
	 */
	private static class GeofenceUpdateStatus {
		private Location location = null;
		private String geofencesJSON = null;
		private List<RalnevanGeofence> receivedGeofences = null;
		private List<RalnevanGeofence> currentGeofences;
		private List<RalnevanGeofence> remainingGeofences;
		private List<RalnevanGeofence> deprecatedGeofences;
		private List<RalnevanGeofence> newGeofences;

		private GeofenceUpdateStatus(Location location) {
			this.location = location;
			geofencesJSON = null;
			receivedGeofences = null;
			remainingGeofences = new LinkedList<RalnevanGeofence>();
			deprecatedGeofences = new LinkedList<RalnevanGeofence>();
			newGeofences = new LinkedList<RalnevanGeofence>();
		}

		/**
		 * Adds to newGeofences each received region whose id is not among the remaining ones. If
		 * none remain, every received region is new.
		 */
		private void detectNewGeofences() {
			if (!remainingGeofences.isEmpty()) {
				List<String> remainingIDs = new ArrayList<String>(remainingGeofences.size());
				for (RalnevanGeofence g : remainingGeofences) {
					remainingIDs.add(g.getRegionId());
				}

				for (RalnevanGeofence g : receivedGeofences) {
					if (!remainingIDs.contains(g.getRegionId())) {
						newGeofences.add(g);
					}
				}
			} else {
				newGeofences.addAll(receivedGeofences);
			}
		}

		public List<RalnevanGeofence> getCurrentGeofences() {
			return currentGeofences;
		}

		public List<RalnevanGeofence> getDeprecatedGeofences() {
			return deprecatedGeofences;
		}

		public String getGeofencesJSON() {
			return geofencesJSON;
		}

		public Location getLocation() {
			return location;
		}

		public List<RalnevanGeofence> getNewGeofences() {
			return newGeofences;
		}

		public List<RalnevanGeofence> getReceivedGeofences() {
			return receivedGeofences;
		}

		public List<RalnevanGeofence> getRemainingGeofences() {
			return remainingGeofences;
		}

		/**
		 * Requires setReceivedGeofences to have been called first, since it reads the received
		 * list. Each stored region goes to remaining if the server still reports its id, and to
		 * deprecated otherwise. For example, received {A, B} and current {B, C} give remaining
		 * {B}, deprecated {C} and then new {A}.
		 */
		public void setCurrentGeofences(List<RalnevanGeofence> currentGeofences) {
			this.currentGeofences = currentGeofences;

			List<String> receivedIDs = new ArrayList<String>(receivedGeofences.size());

			for (RalnevanGeofence g : receivedGeofences) {
				receivedIDs.add(g.getRegionId());
			}

			for (RalnevanGeofence g : currentGeofences) {
				if (receivedIDs.contains(g.getRegionId())) {
					remainingGeofences.add(g);
				} else {
					deprecatedGeofences.add(g);
				}
			}

			detectNewGeofences();
			Logger.d(TAG, "Geofence update status report:" + "\ncurrent geofences: "
					+ currentGeofences + "\nreceived geofenced: " + receivedIDs
					+ "\nremaining geofences: " + remainingGeofences + "\ndeprecated geofences: "
					+ deprecatedGeofences + "\nnew geofences: " + newGeofences);

		}

		public void setGeofencesJSON(String geofencesJSON) {
			this.geofencesJSON = geofencesJSON;
		}

		public void setReceivedGeofences(List<RalnevanGeofence> receivedGeofences) {
			this.receivedGeofences = receivedGeofences;
		}
	}
}
