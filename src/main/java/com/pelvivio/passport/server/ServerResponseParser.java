package com.pelvivio.passport.server;

import org.json.JSONObject;

/**
 * Reads the error fields of a passport service answer.
 */
public class ServerResponseParser {
    private final JSONObject mResponse;

    public ServerResponseParser(JSONObject response) {
        mResponse = response;
    }

    /**
     * The "error" code, or null when the answer carries none.
     */
    public String getError() {
        // isNull is true for a missing key and for JSON null, so both give null rather than the
        // text "null".
        return mResponse.isNull("error") ? null : mResponse.optString("error");
    }

    public String getErrorDescription() {
        return mResponse.isNull("error_description") ? null : mResponse.optString("error_description");
    }
}
