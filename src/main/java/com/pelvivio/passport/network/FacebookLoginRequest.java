/*
 * Completes a login with a Facebook token and produces a session for a TokenListener. Success is
 * recognized only when the body exactly equals SUC_MESSAGE. In that case the passport id, works
 * cookie and Expires value are read from the Set-Cookie headers. Any other body is parsed as JSON
 * and its error code is mapped to a PassportError. deliverResponse then fills in the expiry, login
 * type and external token, builds a PassportSession and attaches the Facebook user given at
 * construction.
 */
package com.pelvivio.passport.network;

import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.passport.R;
import com.pelvivio.passport.data.FacebookUser;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.network.parameters.PassportParameters;
import com.pelvivio.passport.server.PassportError;
import com.pelvivio.passport.server.ServerResponseParser;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginRequest extends PassportRequest<JSONObject> {
    private static final String TAG = "FacebookLoginRequest";
    private static final String SUC_MESSAGE = "login successfully!";
    /**
     * Copied into the session as EXTERNAL_TOKEN. It stays empty until the constructor sets it.
     */
    private String mFacebookToken = "";
    private FacebookUser mFbUser;
    /**
     * The token and user are only stored here, and are used later in deliverResponse.
     */
    public FacebookLoginRequest(PassportParameters parameters, String token, TokenRequest.TokenListener listener, FacebookUser fbUser) {
        super(parameters, listener, "/api/fblogin");
        mFacebookToken = token;
        mFbUser = fbUser;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Log.d(TAG, "facebook login response.headers = " + response.headers.keySet());
        try {
            String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // This is an exact, case-sensitive comparison of the whole body, so extra whitespace
            // or different wording goes to the error branch.
            if(SUC_MESSAGE.equals(result)){
                // This map is null when there are no Set-Cookie values; the get calls then throw,
                // and the outer catch returns a ParseError.
                HashMap<String, String> cookies = ActiveCookiesGetter.getActiveWorksCookies(response.allHeaders);
                String activePassportID = cookies.get(ActiveCookiesGetter.ACTIVE_PASSPORT_ID_NAME);
                String ActiveworksCookie = cookies.get(ActiveCookiesGetter.ACTIVE_WORKS_COOKIE_NAME);
                String expiresString = cookies.get(ActiveCookiesGetter.ACTIVE_COOKIE_EXPIRES);
                // The checks run in order, and the first missing value picks the error string, the
                // same as in AuthCodeRequest.
                if (TextUtils.isEmpty(activePassportID)) {
                    return Response.error(new PassportError("ERROR_AUTH_CODE_ERROR", R.string.passport_error_auth_code_cookie_id));
                }
                if (TextUtils.isEmpty(ActiveworksCookie)) {                  
                    return Response.error(new PassportError("ERROR_AUTH_CODE_ERROR", R.string.passport_error_auth_code_cookie_worked));
                }
                if (TextUtils.isEmpty(expiresString)) {
                    return Response.error(new PassportError("ERROR_AUTH_CODE_ERROR", R.string.passport_error_auth_code_cookie_expires));
                }
                Map<String, String> data = new HashMap<String, String>();
                data.put("ACTIVEPASSPORTID", activePassportID);
                data.put("ACTIVEWORKSCOOKIE", ActiveworksCookie);
                // Null if Expires cannot be parsed; deliverResponse then substitutes a default.
                data.put("AUTH_EXPIRE", convertExpiresToActive(expiresString));
                return Response.success(new JSONObject(data), HttpHeaderParser.parseCacheHeaders(response));
            }else{
                // A body other than the success text must be JSON. If it is not, the JSON
                // exception reaches the generic catch and becomes a ParseError.
                ServerResponseParser parser = new ServerResponseParser(new JSONObject(result));
                // Only the empty-email code gets its own message. Every other code, including
                // null, uses the service-unavailable string.
                if("EMAIL_CANNOT_BE_EMPTY".equalsIgnoreCase(parser.getError())){
                   return Response.error(new PassportError("EMAIL_CANNOT_BE_EMPTY", R.string.passport_error_fb_email_cannot_empty));
                }else{
                    return Response.error(new PassportError(parser.getError(), R.string.passport_service_unavailable));
                }
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        Log.d(TAG,"token response = " + response);
        try {      
            ServerResponseParser parser = new ServerResponseParser(response);
            // An error reported by the parser is thrown as a PassportError and caught below, so it
            // reaches onErrorResponse.
            if (parser.getError() != null) {
                throw new PassportError(parser.getError(), R.string.passport_error_request_reject_by_service);
            } else {
                String exp = null;             
                // An absent or empty expiry falls back to one month from now.
                if (response.has("AUTH_EXPIRE")) {
                    exp = response.getString("AUTH_EXPIRE");
                }                
                if(TextUtils.isEmpty(exp)) {
                    exp = defaultExpires();
                }                
                // The same expiry is written under both keys, LOGIN_BY is set to 1 and the
                // Facebook token is added before the session is built from the object.
                response.put("active_expired_datetime", exp);//过期时间                
                response.put("AUTH_EXPIRE", exp);
                response.put("LOGIN_BY", 1);
                response.put("EXTERNAL_TOKEN", mFacebookToken);

                PassportSession data = new PassportSession(response);
                data.setFacebookUser(mFbUser);
                ((TokenRequest.TokenListener) listener).onSuccessResponse(data);
            }
        } catch (JSONException e) {
            listener.onErrorResponse(new ParseError(e));
        }catch (PassportError e) {
            listener.onErrorResponse(e);
        }
    }
    
    /**
     * Same conversion as in AuthCodeRequest: cookie Expires text becomes the session's date
     * format, or null when the input is empty or unparseable.
     */
    private static String convertExpiresToActive(String expires) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy hh:mm:ss Z", Locale.US);

        if(!TextUtils.isEmpty(expires)) {
            try {
                Date expiresDate = sdf.parse(expires);
                sdf = PassportSession.ACTIVE_EXPIRES_SDF;
                return sdf.format(expiresDate);
            } catch (ParseException e) {
                Log.w(TAG, "Expires format error", e);
            }
        }

        return null;
    }
    
    /**
     * The current local time plus one calendar month, in the session format. For example, a login
     * on the 15th expires on the 15th of the next month.
     */
    private static String defaultExpires() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 1);

        return PassportSession.ACTIVE_EXPIRES_SDF.format(cal.getTime());
    }
}
