/*
 * Sends the forgot-password parameters to the service's /api/forgotpassword path through
 * PassportRequest. The JSON answer is parsed by the shared parseJson helper, and its content is
 * then dropped: reaching deliverResponse is itself the success signal.
 */
package com.pelvivio.passport.network;

import com.pelvivio.passport.network.parameters.PassportParameters;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Asks the passport service to mail a password reset (ForgotPasswordParametersFactory's form).
 */
public class ForgotPasswordRequest extends PassportRequest<JSONObject> {

    public interface ForgotPasswordRequestListener extends RequestListener {
        void onSuccessResponse();
    }

    public ForgotPasswordRequest(PassportParameters parameters, ForgotPasswordRequestListener listener) {
        super(parameters, listener, "/api/forgotpassword");
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return parseJson(response);
    }

    /**
     * The cast holds because the only constructor takes a ForgotPasswordRequestListener.
     */
    @Override
    protected void deliverResponse(JSONObject response) {
        ((ForgotPasswordRequestListener) listener).onSuccessResponse();
    }
}
