package com.pelvivio.endurance.spectatorapp.model.internet;

/**
 * The event server's response envelope for calls that return no data:
 * {"success": bool, "errorCode": int, "errorMessage": string}. Gson fills the fields by name.
 */
public class ResultWithoutData {

    /**
     * A response without "success" leaves this false and counts as a failure.
     */
    private boolean success;
    /**
     * Boxed: absent on a success, and EventError reports a missing code as -1.
     */
    private Integer errorCode;
    /**
     * This is null on a success.
     */
    private String errorMessage;

    public boolean isSuccess() {
        return success;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
