/*
 * Requests an authorization code and turns the reply into session data. The body must be a
 * callback-wrapped JSON object whose status is checked for known failures. The code is then read
 * from the query of loginURL, and three cookie values are taken from the Set-Cookie headers.
 * parseNetworkResponse builds a flat JSON object, which deliverResponse turns into a
 * PassportSession for the AuthCodeListener. Every failure is returned as a Volley error instead.
 */
package com.pelvivio.passport.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.passport.R;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.network.parameters.PassportParameters;
import com.pelvivio.passport.server.PassportError;
import com.pelvivio.passport.utils.ActivePassportUtils;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCodeRequest extends PassportRequest<JSONObject> {
    private static final String TAG = "AuthCodeRequest";

    public interface AuthCodeListener extends RequestListener {
        void onSuccessResponse(PassportSession data);
    }

    public AuthCodeRequest(PassportParameters parameters, AuthCodeListener listener) {
        super(parameters, listener, "/oauth2/authorize");
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> data = new HashMap<String, String>();

        try {
            // The body is decoded with the charset from the Content-Type header, falling back to
            // UTF-8.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

            // A body not wrapped in the handleCallback callback, including an empty one, is
            // rejected before any JSON parsing.
            if(jsonString.isEmpty() || !jsonString.contains("handleCallback")) {
                return Response.error(new ParseError());
            }
            
            // Strips the callback wrapper so the remainder can be parsed as a JSON object.
            String jsonStr = ActivePassportUtils.trimCallbackString(jsonString);
            JSONObject jsonObject = new JSONObject(jsonStr);

            if(!jsonObject.has("status")) {
                return Response.error(new ParseError());
            }
            // Status values are compared ignoring case. FAILURE carries the server's message,
            // while the other two known failures carry an empty message. Any other status falls
            // through to the success path.
            if(jsonObject.getString("status").equalsIgnoreCase("FAILURE")) {
                return Response.error(new PassportError("FAILURE", jsonObject.getString("message")));
            }
            if(jsonObject.getString("status").equalsIgnoreCase("PSW_NOT_QUALFIED")) {
                return Response.error(new PassportError("PSW_NOT_QUALFIED", ""));
            }
            if(jsonObject.getString("status").equalsIgnoreCase("WAIVER_EXPIRED")) {
                return Response.error(new PassportError("WAIVER_EXPIRED", ""));
            }
            
            // For a loginURL whose query holds code=abc, the auth code is abc. A missing or empty
            // code parameter is reported as an error.
            Uri loginUri = Uri.parse(jsonObject.getString("loginURL"));
            String authCode = loginUri.getQueryParameter("code");

            if(TextUtils.isEmpty(authCode)) {
                return Response.error(new PassportError("ERROR_AUTHCODE_NOT_FOUND", R.string.passport_error_missing_auth_code));
            }

            data.put("authCode", authCode);

            // With no Set-Cookie values this map is null, so the get calls below throw and the
            // catch reports a ParseError.
            HashMap<String, String> cookies = ActiveCookiesGetter.getActiveWorksCookies(response.allHeaders);

            String activePassportID = cookies.get(ActiveCookiesGetter.ACTIVE_PASSPORT_ID_NAME);
            String ActiveworksCookie = cookies.get(ActiveCookiesGetter.ACTIVE_WORKS_COOKIE_NAME);
            String expiresString = cookies.get(ActiveCookiesGetter.ACTIVE_COOKIE_EXPIRES);

            // The three cookie checks run in order, so the first missing value decides which error
            // string is reported.
            if (TextUtils.isEmpty(activePassportID)) {
                return Response.error(new PassportError("ERROR_AUTH_CODE_ERROR", R.string.passport_error_auth_code_cookie_id));
            }

            if (TextUtils.isEmpty(ActiveworksCookie)) {
                return Response.error(new PassportError("ERROR_AUTH_CODE_ERROR", R.string.passport_error_auth_code_cookie_worked));
            }

            if (TextUtils.isEmpty(expiresString)) {
                return Response.error(new PassportError("ERROR_AUTH_CODE_ERROR", R.string.passport_error_auth_code_cookie_expires));
            }

            data.put("ACTIVEPASSPORTID", activePassportID);
            data.put("ACTIVEWORKSCOOKIE", ActiveworksCookie);
            // Expires is reformatted to the session's date format. If it cannot be parsed, the
            // stored value is null.
            data.put("AUTH_EXPIRE", convertExpiresToActive(expiresString));



        } catch (Exception e) {
            // Any exception, including JSON and charset errors, is reported as a ParseError that
            // wraps it.
            return Response.error(new ParseError(e));
        }

        return Response.success(new JSONObject(data), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        try {
            if (response.has("error")) {
                listener.onErrorResponse(new PassportError(response));
            } else {
                // The cast relies on the constructor having received an AuthCodeListener. A
                // JSONException from building the session goes to the same listener as a
                // ParseError.
                PassportSession data = new PassportSession(response);
                ((AuthCodeListener)listener).onSuccessResponse(data);
            }
        } catch (JSONException e) {
            listener.onErrorResponse(new ParseError(e));
        }
    }

    private static String convertExpiresToActive(String expires) {
        // Pattern for the cookie Expires form, with dashes inside the date. Locale.US makes day
        // and month names parse in English whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy hh:mm:ss Z", Locale.US);

        if(!TextUtils.isEmpty(expires)) {
            try {
                Date expiresDate = sdf.parse(expires);

                // The parsed instant is formatted again with the session's shared formatter.
                sdf = PassportSession.ACTIVE_EXPIRES_SDF;

                return sdf.format(expiresDate);

            } catch (ParseException e) {
                Log.w(TAG, "Expires format error", e);
            }
        }

        // Returns null for empty or unparseable input, and logs the parse failure as a warning.
        return null;
    }
}
