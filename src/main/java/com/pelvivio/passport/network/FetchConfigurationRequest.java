/*
 * Sends a GET to /api/configuration, parses the body as JSON and hands the listener the waivers
 * array as Waiver objects.
 */
package com.pelvivio.passport.network;

import com.pelvivio.passport.data.Waiver;
import com.pelvivio.passport.network.parameters.PassportParameters;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the passport configuration for the app: the waivers a new account must accept.
 */
public class FetchConfigurationRequest extends PassportRequest<JSONObject> {

    public interface ConfigurationRequestListener extends RequestListener {
        void onSuccessResponse(ArrayList<Waiver> response);
    }

    public FetchConfigurationRequest(PassportParameters parameters, ConfigurationRequestListener listener) {
        super(Method.GET, parameters, listener, "/api/configuration");
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return parseJson(response);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        ArrayList<Waiver> waivers = new ArrayList<>();
        // A missing waivers array gives the listener an empty list rather than an error.
        JSONArray list = response.optJSONArray("waivers");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject waiver = list.optJSONObject(i);
                // Entries that are not objects are skipped. For example, an array holding an
                // object, a number and an object yields two Waiver objects.
                if (waiver != null) {
                    waivers.add(new Waiver(waiver));
                }
            }
        }
        ((ConfigurationRequestListener) listener).onSuccessResponse(waivers);
    }
}
