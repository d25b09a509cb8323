package com.pelvivio.passport.server;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * An error the passport service (or this client, on its answer) reported: a code to branch on and
 * a message, given as text or as a string resource to resolve with a context.
 */
public class PassportError extends VolleyError {
    private final String mErrorCode;
    private final int mMessageRes;

    public PassportError(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
        // 0 marks the text form; getMessageRes callers test for it.
        mMessageRes = 0;
    }

    public PassportError(String errorCode, int messageRes) {
        // getMessage() stays null here; the message exists only as the resource.
        super();
        mErrorCode = errorCode;
        mMessageRes = messageRes;
    }

    /**
     * The service's error object: "error" is the code, "error_description" (or "message") the text.
     */
    public PassportError(JSONObject error) {
        // A missing "error" gives a null code. "message" is used only when "error_description" is
        // absent.
        this(error.optString("error", null),
                error.optString("error_description", error.optString("message", null)));
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * 0 when the message is given as text.
     */
    public int getMessageRes() {
        return mMessageRes;
    }
}
