package com.ralnevan.sdk.queue;

import android.content.Context;

import com.ralnevan.sdk.db.DBAdapter;
import com.ralnevan.sdk.db.TasksQueue;

/**
 * The queue of tag requests (set, add, untag), sent in order.
 */
public class TagQueueManger extends QueueManger {

    public TagQueueManger(Context context) {
        super(context);
    }

    @Override
    protected TasksQueue getQueue() {
        // Tag requests run strictly one after another, in the order they were added.
        return DBAdapter.getTagQueue(context);
    }
}
