/*
 * Wraps a RestError in an event object; the error is supplied at construction and can be replaced
 * later through the setter.
 */
package com.pelvivio.endurance.spectatorapp.utils.events;

import com.pelvivio.endurance.spectatorapp.model.internet.RestError;

public class OfflineEvent {

    private RestError mError;

    public OfflineEvent(RestError error) {
        mError = error;
    }

    public RestError getmError() {
        return mError;
    }

    public void setmError(RestError mError) {
        this.mError = mError;
    }
}
