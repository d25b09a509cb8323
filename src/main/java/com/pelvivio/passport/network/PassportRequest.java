/*
 * Builds Volley requests to the passport service from a parameter object and turns its JSON
 * answers and error bodies into results or PassportError. The constructor picks GET or POST and
 * puts the encoded parameters into the URL only for GET, while getBody carries the same encoding
 * for POST. parseJson is offered to subclasses for their response parsing, and error statuses pass
 * through parseNetworkError before reaching the listener.
 */
package com.pelvivio.passport.network;

import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.network.parameters.PassportParameters;
import com.pelvivio.passport.server.PassportError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * A request to the passport (auth) service: the path is appended to the environment's passport
 * URL, the parameters go as a form body on POST and as the query on GET. The answer's headers are
 * all kept in NetworkResponse.allHeaders, so every Set-Cookie reaches the parser. Answers are not
 * cached.
 */
public abstract class PassportRequest<T> extends Request<T> {
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    /**
     * Also passed to Request's constructor as the error listener; kept here so subclasses can
     * deliver their results through it.
     */
    protected final RequestListener listener;
    private final PassportParameters mParameters;

    /**
     * JSONP parameters are fetched with GET, all others are POSTed.
     */
    public PassportRequest(PassportParameters parameters, RequestListener listener, String path) {
        this(parameters.isJsonp() ? Method.GET : Method.POST, parameters, listener, path);
    }

    public PassportRequest(int method, PassportParameters parameters, RequestListener listener, String path) {
        // buildUrl is static because it runs inside the super call, before any field of this
        // object is set.
        super(method, buildUrl(method, parameters, path), listener);
        this.listener = listener;
        mParameters = parameters;
        setShouldCache(false);
    }

    private static String buildUrl(int method, PassportParameters parameters, String path) {
        String url = ActivePassport.getEnvironment().getPassportUrl() + path;
        // An empty parameter set adds no trailing "?"; for POST the parameters stay out of the URL
        // and go in the body instead.
        if (method == Method.GET && !parameters.getParameters().isEmpty()) {
            url += "?" + parameters.encode();
        }
        return url;
    }

    @Override
    public String getBodyContentType() {
        return FORM_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // Always UTF-8, matching the charset announced by getBodyContentType.
        return mParameters.encode().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * An error status whose body is the service's error object becomes that PassportError.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        if (response != null && response.data != null) {
            try {
                // The error body is read as UTF-8 whatever its headers say; a body that is not a
                // JSON object throws and the plain Volley error is returned.
                JSONObject json = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
                // Here an "error" key counts even when its value is null, unlike in parseJson.
                if (json.has("error")) {
                    return new PassportError(json);
                }
            } catch (JSONException e) {
                // not an error object: the plain Volley error stands
            }
        }
        return volleyError;
    }

    /**
     * For the JSON answers: an object with "error" is that PassportError, anything not JSON a
     * ParseError.
     */
    protected Response<JSONObject> parseJson(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, UTF-8 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JSONObject json = new JSONObject(jsonString);
            // An answer like {"error": null} is a success here, while parseNetworkError would turn
            // the same body into a PassportError.
            if (json.has("error") && !json.isNull("error")) {
                return Response.error(new PassportError(json));
            }
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
