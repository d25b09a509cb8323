/*
 * Loads the logged-in user by POSTing a JSON body built from Params, with the session's cookies in
 * the Cookie header. Jackson maps the reply to MobileUserResults. deliverResponse hands the mobile
 * user and the original session to the UserListener. If the result is missing, unsuccessful or has
 * no user, it sends a PassportError with code -1 instead. Volley errors reach the same listener
 * through the error listener given to the base class.
 */
package com.pelvivio.passport.network;

import android.util.Log;

import com.pelvivio.passport.data.MobileUser;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.network.results.MobileUserResults;
import com.pelvivio.passport.server.PassportError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

/**
 * Get MobileUser Request
 */
public class UserRequest extends AbsMobleRequest<MobileUserResults> {
    private final static String LOGTAG = "UserRequest";

    private static final String API_PATH = "/fitness/getLoggedInUser";

    private String cookie;
    private UserListener userListener;
    private Params params;
    private PassportSession session;

    /**
     * Callback shared by both user requests. onLoadUserFailed receives both transport errors and
     * PassportError results.
     */
    public interface UserListener {
        void onLoadUser(MobileUser mobileUser, PassportSession session);
        void onLoadUserFailed(VolleyError error);
    }

    /**
     * This is the request body. Jackson serializes it through its getters, so by default a null
     * field is written as JSON null.
     */
    public static class Params implements Serializable {

        private Integer apiVersion;
        private String appName;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public Integer getApiVersion() {
            return apiVersion;
        }

        public void setApiVersion(Integer apiVersion) {
            this.apiVersion = apiVersion;
        }
    }

    public UserRequest(Params params, PassportSession session, final UserListener listener) {
        super(Request.Method.POST, API_PATH, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onLoadUserFailed(error);
            }
        });

        // Cookies are copied from the session once. A null session makes the constructor throw.
        this.params = params;
        this.cookie = session.getCookies();
        this.session = session;
        this.userListener = listener;
    }

    @Override
    protected Response<MobileUserResults> parseNetworkResponse(NetworkResponse response) {
        try {
            final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Log.d(LOGTAG, LOGTAG + " " + jsonString);
            ObjectMapper mapper = new ObjectMapper();
            MobileUserResults results = mapper.readValue(jsonString, MobileUserResults.class);
            return Response.success(results, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            Log.e(LOGTAG, "JsonParseException", e);
        } catch (JsonMappingException e) {
            Log.e(LOGTAG, "JsonMappingException", e);
        } catch (IOException e) {
            Log.e(LOGTAG, "IOException", e);
        }

        // Returns null after a logged Jackson or I/O error, and no Response is built.
        return null;
    }

    @Override
    protected void deliverResponse(MobileUserResults response) {
        // All three conditions must hold for success. Otherwise the error string is passed on when
        // a result exists.
        if (response != null
                && response.isSuccess()
                && response.getResults().getMobileUser() != null) {
            userListener.onLoadUser(response.getResults().getMobileUser(), this.session);
        } else {
            userListener.onLoadUserFailed(new PassportError("-1", response != null ? response.getErrorString() : null));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Same headers as UserPrimitiveRequest: the base content type plus the Cookie captured at
        // construction.
        Map<String, String> headers = super.getHeaders();
        headers.put(HEADER_COOKIE, cookie);
        Log.d(LOGTAG, LOGTAG + " getHeaders " + headers.keySet());
        return headers;
    }

    @Override
    public byte[] getBody() {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // The params are serialized twice: once as text only for the debug log, and once as
            // the bytes actually sent.
            final String json = objectMapper.writeValueAsString(params);
            Log.d(LOGTAG, LOGTAG + " body: " + json);
            return objectMapper.writeValueAsBytes(params);
        } catch (JsonProcessingException e) {
            Log.e(LOGTAG, "JsonProcessingException", e);
        }

        // On a serialization error the request body is null.
        return null;
    }
}
