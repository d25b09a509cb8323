package com.pelvivio.endurance.spectatorapp.model.internet;

/**
 * The event server's response envelope: {"success": bool, "data": ..., "errorCode": int,
 * "errorMessage": string}. The data is set only on a success; the error fields only on a failure
 * (for example 3001 for an unknown device, 1001 for over the favourites limit).
 */
public class Result<T> extends ResultWithoutData {

    /**
     * This is null on a failure, so check isSuccess() before reading it.
     */
    private T data;

    public T getData() {
        return data;
    }
}
