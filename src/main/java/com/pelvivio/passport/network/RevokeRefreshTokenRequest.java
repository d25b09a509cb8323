/*
 * Sends the revoke parameters to the /oauth2/revoke path through PassportRequest. A parsed JSON
 * answer is reported only as success, with no body passed on, while failures go to the inherited
 * error callback.
 */
package com.pelvivio.passport.network;

import com.pelvivio.passport.network.parameters.PassportParameters;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Revokes a refresh token at sign-out (RevokeRefreshTokenParametersFactory's form).
 */
public class RevokeRefreshTokenRequest extends PassportRequest<JSONObject> {

    public interface RevokeListener extends RequestListener {
        void onSuccessResponse();
    }

    public RevokeRefreshTokenRequest(PassportParameters parameters, RevokeListener listener) {
        super(parameters, listener, "/oauth2/revoke");
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return parseJson(response);
    }

    /**
     * The cast relies on the constructor accepting only a RevokeListener.
     */
    @Override
    protected void deliverResponse(JSONObject response) {
        ((RevokeListener) listener).onSuccessResponse();
    }
}
