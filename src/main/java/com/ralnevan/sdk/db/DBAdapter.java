/*
 * Owns the SQLite schema through DatabaseHelper: one metrics table and two task-queue tables with
 * the same columns. It hands out TasksQueueImpl objects that reach the queue tables by content URI
 * and table name. The helper is package-private, so code outside the package goes through Provider
 * or these factory methods.
 */
package com.ralnevan.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's local database: the metrics table "stats" and the two task queues, reached through
 * {@link Provider}.
 */
public class DBAdapter {

    private static final String DATABASE_NAME = "ralnevan_sdk.db";
    /**
     * Raising this runs onUpgrade, which drops every table.
     */
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_STATS = "stats";
    static final String TABLE_TAG_QUEUE = "TagQueue";
    static final String TABLE_REGISTRATION_QUEUE = "RegistrationQueue";

    /** The registration task queue of this app. */
    public static TasksQueue getRegistrationQueue(Context context) {
        // A new queue object per call, built from this app's URI from Provider.ContentUriData and
        // the table name; callers do not share an instance.
        return new TasksQueueImpl(context, new Provider.ContentUriData(context).getRegistrationTasksContentURI(),
                TABLE_REGISTRATION_QUEUE) {
        };
    }

    /** The tag task queue of this app. */
    public static TasksQueue getTagQueue(Context context) {
        return new TasksQueueImpl(context, new Provider.ContentUriData(context).getTagTasksContentURI(),
                TABLE_TAG_QUEUE) {
        };
    }

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_STATS
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT NOT NULL, value TEXT, timestamp TEXT)");
            // Both queue tables share this layout. The AUTOINCREMENT _id grows with each insert,
            // so ordering by it gives insertion order.
            db.execSQL("CREATE TABLE " + TABLE_TAG_QUEUE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, task TEXT NOT NULL, extra TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_REGISTRATION_QUEUE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, task TEXT NOT NULL, extra TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards all stored metrics and pending tasks rather than migrating them.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAG_QUEUE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_REGISTRATION_QUEUE);
            onCreate(db);
        }
    }
}
