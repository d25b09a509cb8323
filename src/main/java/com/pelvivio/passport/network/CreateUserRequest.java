package com.pelvivio.passport.network;

import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.network.parameters.PassportParameters;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a passport account (CreateUserParametersFactory's form). The new account is not signed
 * in: the session only names it, the screens sign in with the same credentials afterwards.
 */
public class CreateUserRequest extends PassportRequest<JSONObject> {

    public interface CreateUserListener extends RequestListener {
        void onSuccessResponse(PassportSession session);
    }

    private final String mEmail;

    /**
     * The email is kept only to name the new session's user; the form sent comes wholly from
     * parameters.
     */
    public CreateUserRequest(PassportParameters parameters, String email, CreateUserListener listener) {
        super(parameters, listener, "/api/createuser");
        mEmail = email;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return parseJson(response);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        try {
            // Any JSONException from building the session reaches the listener as a ParseError,
            // and onSuccessResponse is then not called.
            PassportSession session = new PassportSession(response);
            // The active username is the email this request was built with, not a value read from
            // the answer.
            session.setActiveUsername(mEmail);
            ((CreateUserListener) listener).onSuccessResponse(session);
        } catch (JSONException e) {
            listener.onErrorResponse(new ParseError(e));
        }
    }
}
