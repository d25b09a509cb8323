/*
 * Checked exception that carries an optional numeric error code next to its message.
 */
package com.pelvivio.endurance.spectatorapp.model.internet;

public class EventError extends Exception {

    private static final long serialVersionUID = -3387516993321218913L;

    private Integer mErrorCode;

    public EventError(String string, Integer errorCode) {
        super(string);
        mErrorCode = errorCode;
    }

    /**
     * Copies the message and the code from a Result.
     */
    public EventError(Result<?> result) {
        this(result.getErrorMessage(), result.getErrorCode());
    }

    public Integer getErrorCode() {
        // A missing code reads as -1, so callers never unbox a null Integer.
        return mErrorCode == null ? -1 : mErrorCode;
    }
}
