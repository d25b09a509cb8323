package com.pelvivio.passport.groups;

import android.content.Context;

import com.android.volley.Request;

/**
 * A passport job of one or more requests, started by its constructor; request is the one in
 * flight.
 */
public abstract class PassportGroup {
    protected final Context mContext;
    /**
     * Each step of a group replaces this with its own request.
     */
    protected Request<?> request;

    public PassportGroup(Context context) {
        mContext = context;
    }

    /**
     * Cancels only the step in flight; steps already finished are not undone.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }
}
