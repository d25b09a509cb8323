/*
 * Binds the generic queue runner to the registration task queue from DBAdapter, looking it up
 * again on every getQueue call.
 */
package com.ralnevan.sdk.queue;

import android.content.Context;

import com.ralnevan.sdk.db.DBAdapter;
import com.ralnevan.sdk.db.TasksQueue;

/**
 * The queue of registration tasks: channel registration, Ralnevan registration and updates.
 */
public class RegistrationQueueManger extends QueueManger {

    public RegistrationQueueManger(Context context) {
        super(context);
    }

    /**
     * Static, so code without a manager can reach the same queue this manager runs.
     */
    public static TasksQueue getRegistrationQueue(Context context) {
        return DBAdapter.getRegistrationQueue(context);
    }

    @Override
    protected TasksQueue getQueue() {
        return getRegistrationQueue(context);
    }
}
