/*
 * Implements a FIFO task queue over one provider table, with each row holding a task string and an
 * extra string. The oldest row is the one with the lowest _id, so peek, remove and poll all select
 * min(_id) through a subquery on queueTableName. That name must be the table the provider maps
 * queueUri to. Each operation is a separate ContentResolver call, so poll reads and then deletes
 * in two steps.
 */
package com.ralnevan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralnevan.sdk.queue.Task;

public abstract class TasksQueueImpl implements TasksQueue {
    private Uri queueUri;
    private String queueTableName;
    private Context context;

    public TasksQueueImpl(Context context, Uri queueUri, String queueTableName) {
        this.context = context;
        this.queueUri = queueUri;
        this.queueTableName = queueTableName;
    }

    @Override
    public int elementCount() {
        int count=0;
        // Counts rows by querying only _id; a null cursor is reported as 0.
        Cursor taskCursor  = context.getContentResolver().query(queueUri, new String[]{"_id"}, null, null, null);
        if (taskCursor != null) {
            count = taskCursor.getCount();
            taskCursor.close();
        }
        return count;
    }

    @Override
    public void offer(final String task, final String extraInfo ) {
        ContentValues cv = new ContentValues();
        cv.put("task", task);
        cv.put("extra", extraInfo);
        context.getContentResolver().insert(queueUri, cv);
    }

    @Override
    public Task peek() {
        String[] projection = new String[]{"_id", "task", "extra"};
        // Selects only the row whose _id is the table minimum; on an empty queue the subquery
        // yields NULL and no row matches.
        String where = " _id = (select min(_id) FROM " + queueTableName + ")";
        Task task=null;

        Cursor taskCursor = context.getContentResolver().query(queueUri, projection, where, null, null);
        if (taskCursor != null) {
            task = Task.getTaskFromCursor(taskCursor);
            taskCursor.close();
        }
        return task;
    }

    @Override
    public Task poll() {
        // Runs as two separate calls; on an empty queue remove deletes nothing.
        final Task task = peek();
        remove();
        return task;
    }

    @Override
    public void remove() {
        String where = " _id = (select min(_id) FROM " + queueTableName + ")";
        context.getContentResolver().delete(queueUri, where, null);
    }

    @Override
    public void removeAll() {
        // A null where clause deletes every row in the queue table.
        context.getContentResolver().delete(queueUri, null, null);
    }
}
