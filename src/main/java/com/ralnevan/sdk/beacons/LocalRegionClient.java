/*
 * Serves as the base for region web-service clients. It builds URLs from the endpoint base, the
 * subclass's service name and the app key, and posts JSON. regionsNearby fetches nearby regions
 * synchronously, while RegisterEventTask posts one event on a background thread. Subclasses supply
 * service() and regionIdField(); the defaults here only log and return null.
 */
package com.ralnevan.sdk.beacons;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class LocalRegionClient {

    protected static final String TAG = LocalRegionClient.class.getName();

    protected Context context;

    protected String regionIdField() {
        Logger.e(TAG, "Do not use this class directly, use a subclass with 'public String regionIdField()' defined.");
        return null;
    }

    protected String service() {
        Logger.e(TAG, "Do not use this class directly, use a subclass with 'public String service()' defined.");
        return null;
    }

    public LocalRegionClient(Context context) {
        this.context = context;
    }

    /**
     * Blocks on the network, so callers invoke it from a background task, as GetRulesTask does.
     */
    JSONArray regionsNearby(JSONObject request) {

        String accessKey = SdkData.getAppKey(context);
        // For BeaconClient this yields <base>/beacons/<app key>/local.
        String urlAsString = Uri.parse(Endpoint.getInstance(context).getTwoPlusURL())
                .buildUpon()
                .appendPath(service())
                .appendPath(accessKey)
                .appendPath("local")
                .build()
                .toString();
        Logger.d(TAG, String.format("Regions nearby service: %s url: %s", service(), urlAsString));

        String responseBody;
        try {
            HttpHelper.Response response = HttpHelper.postJson(urlAsString, request.toString());
            // Only 200 is success; any other status counts as a failure, returning null.
            if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                responseBody = response.getResponseMessage();
            } else {
                // Throwing here sends a non-200 status down the same null-return path as a
                // transport failure.
                throw new IOException(response.getHttpResponseMessage());
            }

        } catch (Exception e) {
            Logger.e(TAG, "Could not assemble region request", e);
            return null;
        }

        JSONArray list;
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            // The reply's array sits under a key equal to the service name, so BeaconClient reads
            // the field "beacons".
            list = jsonObject.getJSONArray(service());
        } catch (JSONException e) {
            Logger.e(TAG, "No beacons listed in web service", e);
            // Unlike a failed request, a bad or missing payload returns an empty array, which
            // callers treat as no rules rather than as a reason to retry.
            return new JSONArray();
        }

        return list;
    }

    protected class RegisterEventTask extends AsyncTask<String, String, Void> {

        @Override
        protected Void doInBackground(String... events) {

            // The arguments are the event name and then the region id, in the order BeaconClient's
            // register methods pass them.
            if(events.length != 2) {
                Logger.e(TAG, "Wrong number of args for RegisterEventTask");
                return null;
            }

            String event = events[0];
            String regionId = events[1];
            String accessKey = SdkData.getAppKey(context);
            String xid = SdkData.getXid(context);
            String urlAsString = Uri.parse(Endpoint.getInstance(context).getTwoPlusURL())
                    .buildUpon()
                    .appendPath(service())
                    .appendPath(accessKey)
                    .appendPath(event).build().toString();
            Logger.d(TAG, String.format("Register event %s, service: %s url: %s", event, service(), urlAsString));

            JSONObject request = new JSONObject();
            try {
                request.put("xid", xid);
                // The key for the id comes from the subclass, for example beaconRegionId, so the
                // body holds xid and beaconRegionId.
                request.put(regionIdField(), regionId);

                HttpHelper.Response response = HttpHelper.postJson(urlAsString, request.toString());
                // Only 204 No Content counts as success; any other status, and any JSON or network
                // error, is just logged with no retry.
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    // no response
                } else {
                    throw new IOException(response.getHttpResponseMessage());
                }
            } catch (Exception e) {
                Logger.e(TAG, "Could not assemble event registration request", e);
            }
            return null;
        }
    }
}
