/*
 * Sends the token parameters to /oauth2/token through PassportRequest and parses the answer as
 * JSON. It then writes the answer into the session given at construction and hands that same
 * session to the listener, so the listener sees the tokens already stored.
 */
package com.pelvivio.passport.network;

import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.network.parameters.PassportParameters;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades the auth code for the OAuth tokens (TokenParametersFactory's form) and adds them to the
 * session the auth code came with.
 */
public class TokenRequest extends PassportRequest<JSONObject> {

    public interface TokenListener extends RequestListener {
        void onSuccessResponse(PassportSession data);
    }

    /**
     * Changed in place by setToken and then passed back to the listener.
     */
    private final PassportSession mSession;

    public TokenRequest(PassportParameters parameters, PassportSession session, TokenListener listener) {
        super(parameters, listener, "/oauth2/token");
        mSession = session;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return parseJson(response);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        try {
            mSession.setToken(response);
            ((TokenListener) listener).onSuccessResponse(mSession);
        } catch (JSONException e) {
            // If setToken cannot read the answer, the failure goes to the error callback as a
            // ParseError and onSuccessResponse is not called.
            listener.onErrorResponse(new ParseError(e));
        }
    }
}
