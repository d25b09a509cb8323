package com.pelvivio.passport.network.parameters;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * The name/value pairs of one passport request, in the order the factory added them, encoded as
 * a form (POST body or GET query).
 */
public class PassportParameters {
    private final List<NameValuePair> mParameters;

    public PassportParameters(List<NameValuePair> parameters) {
        // The list is kept, not copied: later changes to it change what encode() sends and whether
        // isJsonp() holds.
        mParameters = parameters;
    }

    public List<NameValuePair> getParameters() {
        return mParameters;
    }

    /**
     * A JSONP callback means the answer is read as a script, which only a GET can fetch.
     */
    public boolean isJsonp() {
        // Only the name counts: a "callback" pair makes this JSONP even when its value is empty or
        // null.
        for (NameValuePair pair : mParameters) {
            if ("callback".equals(pair.getName())) {
                return true;
            }
        }
        return false;
    }

    public String encode() {
        StringBuilder builder = new StringBuilder();
        try {
            for (NameValuePair pair : mParameters) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Form encoding: a space becomes "+", e.g. "a b" gives "a+b". A null value is sent
                // empty, as "name=".
                builder.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
