package com.pelvivio.endurance.spectatorapp.model.internet;

/**
 * A failed network call as carried by OfflineEvent: the cause and an optional note on where it
 * happened.
 */
public class RestError {

    private final Throwable mCause;
    private final String mMessage;

    public RestError(Throwable cause) {
        // The note is null when there is nothing to say about where the call failed.
        this(cause, null);
    }

    public RestError(Throwable cause, String message) {
        mCause = cause;
        mMessage = message;
    }
}
