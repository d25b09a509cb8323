/*
 * Base class for requests to the mobile API. Each subclass passes a path that is appended to the
 * current environment's mobile base URL. Each request gets the default retry policy, and its
 * headers start from a JSON content type.
 */
package com.pelvivio.passport.network;

import android.util.Log;

import com.pelvivio.passport.ActivePassport;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsMobleRequest<T> extends Request<T> {
    private final static String LOGTAG = "AbsMobleRequest";
    protected static final String HEADER_CONTENT_TYPE = "Content-Type";
    protected static final String HEADER_CONTENT_TYPE_VALUE = "application/json; charset=UTF-8";
    protected static final String HEADER_COOKIE = "Cookie";

    public AbsMobleRequest(int method, String url,
            Response.ErrorListener listener) {
        // The path is appended without any separator, so subclasses pass it with a leading slash.
        super(method, ActivePassport.getEnvironment().getMobileUrl() + url, listener);

        Log.d(LOGTAG, LOGTAG
                + " "
                + ActivePassport.getEnvironment().getMobileUrl()
                + url);

        setRetryPolicy(new DefaultRetryPolicy());
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new mutable map is built on every call, so subclasses can add entries such as the
        // Cookie header.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(HEADER_CONTENT_TYPE, HEADER_CONTENT_TYPE_VALUE);
        return headers;
    }
}
