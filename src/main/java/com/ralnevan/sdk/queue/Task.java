package com.ralnevan.sdk.queue;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One queued task: the name of the listener class that runs it and its extras.
 */
public class Task {

    private final long id;
    private final String task;
    private final String extra;

    public Task(long id, String task, String extra) {
        this.id = id;
        this.task = task;
        this.extra = extra;
    }

    /** Reads the first row of a cursor with the columns _id, task, extra; null when it is empty. */
    public static Task getTaskFromCursor(Cursor cursor) {
        // Only the first row is read. The cursor stays open and closing it is up to the caller.
        if (!cursor.moveToFirst()) {
            return null;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, rather
        // than returning null.
        return new Task(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("task")),
                cursor.getString(cursor.getColumnIndexOrThrow("extra")));
    }

    public String getTask() {
        return task;
    }

    /** The extras as a map; empty when none were stored or they are not JSON. */
    public Map<String, String> getExtraMap() {
        // A new map on every call, so callers may change it freely.
        Map<String, String> map = new HashMap<String, String>();
        if (extra == null || extra.length() == 0) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(extra);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The map keeps no key order.
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // not JSON: no extras
        }
        return map;
    }

    @Override
    public String toString() {
        return "Task[" + id + " " + task + " " + extra + "]";
    }
}
