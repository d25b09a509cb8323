/*
 * Loads the logged-in user from the mobile API with a GET that carries the session's cookies.
 * Jackson maps the body to MobileUserResults. deliverResponse passes the mobile user and the
 * original session to the UserListener, or a PassportError otherwise. Transport errors go to the
 * same listener's failure method.
 */
package com.pelvivio.passport.network;

import android.util.Log;

import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.network.results.MobileUserResults;
import com.pelvivio.passport.server.PassportError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class UserPrimitiveRequest extends AbsMobleRequest<MobileUserResults> {
    private static final String LOGTAG = "UserPrimitiveRequest";

    /**
     * The action is sent as a query parameter on the mobile base URL.
     */
    private static final String API_PATH = "/api?action=getLoggedInUser";

    private String cookie;
    private UserRequest.UserListener userListener;
    private PassportSession session;

    public UserPrimitiveRequest(PassportSession session, final UserRequest.UserListener listener) {
        super(Request.Method.GET, API_PATH, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onLoadUserFailed(error);
            }
        });

        // Cookies are read once here, so the header holds the session's cookie string as it was at
        // construction.
        this.cookie = session.getCookies();
        this.session = session;
        this.userListener = listener;
    }

    @Override
    protected Response<MobileUserResults> parseNetworkResponse(
            NetworkResponse response) {
        try {
            final String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Log.d(LOGTAG, LOGTAG + " " + jsonString);
            ObjectMapper mapper = new ObjectMapper();
            MobileUserResults results = mapper.readValue(jsonString,
                    MobileUserResults.class);
            return Response.success(results,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            Log.e(LOGTAG, "JsonParseException", e);
        } catch (JsonMappingException e) {
            Log.e(LOGTAG, "JsonMappingException", e);
        } catch (IOException e) {
            Log.e(LOGTAG, "IOException", e);
        }

        // Reached only after a Jackson or I/O error, which is logged. No Response object is built.
        return null;
    }

    @Override
    protected void deliverResponse(MobileUserResults response) {

        // Success needs a non-null result with its success flag set and a mobile user inside.
        if (response != null && response.isSuccess()
                && response.getResults().getMobileUser() != null) {
            userListener.onLoadUser(response.getResults().getMobileUser(), this.session);
        } else {
            // Failure uses the code -1 with the server's error string, or null when nothing was
            // parsed.
            userListener.onLoadUserFailed(new PassportError("-1", response != null ? response.getErrorString() : null));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds the Cookie header to the base content-type header. Only header names are logged,
        // not their values.
        Map<String, String> headers = super.getHeaders();
        headers.put(HEADER_COOKIE, cookie);
        Log.d(LOGTAG, LOGTAG + " getHeaders " + headers.keySet());
        return headers;
    }

}
