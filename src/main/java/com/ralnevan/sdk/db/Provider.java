package com.ralnevan.sdk.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ralnevan.sdk.util.Logger;

import java.util.Arrays;

/**
 * The provider that handles all of the database calls to the local database.
 */
public class Provider extends ContentProvider {
    private static final String TAG = "Provider";

    /**
     * Match codes returned by MATCHER; METRICS_ID (a numeric item path) is recognized only by
     * getType, and the other operations reject it as an unknown uri.
     */
    private static final int METRICS = 100;
    private static final int METRICS_ID = 101;
    private static final int TAG_TASKS = 200;
    private static final int REGISTRATION_TASKS = 300;
    /**
     * Static and reassigned by every onCreate, so all instances share the last matcher built.
     */
    private static UriMatcher MATCHER;

    private DBAdapter.DatabaseHelper dbHelper;
    private ContentUriData uriData;

    /**
     * Catches any exception from opening the database, logs it and returns null; callers must
     * treat null as "no database".
     */
    private SQLiteDatabase getfailSafeWritableDatabase(DBAdapter.DatabaseHelper databaseHelper) {
        SQLiteDatabase db =null;

        if (databaseHelper != null) {
            try {
                db = databaseHelper.getWritableDatabase();
            } catch (Exception e) {
                Logger.e(TAG, "Error while getting writableDataBase");
            }
        }
        return db;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        String tableName;

        switch (MATCHER.match(uri)) {
            case METRICS:
                tableName = "stats";
                break;
            case TAG_TASKS:
                tableName = "TagQueue";
                break;
            case REGISTRATION_TASKS:
                tableName = "RegistrationQueue";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        SQLiteDatabase db = getfailSafeWritableDatabase(dbHelper);

        // Without a database the count stays 0 and no change notification is sent.
        if (db != null) {
            count = db.delete(tableName, where, whereArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METRICS:
                return "vnd.ralnevan.cursor.dir/stats";
            case METRICS_ID:
                return "vnd.ralnevan.cursor.item/stats";
            case TAG_TASKS:
                return "vnd.ralnevan.cursor.dir/tags";
            case REGISTRATION_TASKS:
                return "vnd.ralnevan.cursor.dir/registrations";
        }

        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.d(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

        int type = MATCHER.match(uri);
        long rowId=0;
        Uri uriRet = null;
        String tableName;
        Uri contentURI;

        // The database is fetched before the uri is matched, so if it is unavailable the method
        // returns null even for an unknown uri.
        SQLiteDatabase db = getfailSafeWritableDatabase(dbHelper);

        if (db != null) {

            switch (type) {
                case METRICS:
                    tableName = "stats";
                    contentURI = uriData.getMetricsContentURI();
                    break;
                case TAG_TASKS:
                    tableName = "TagQueue";
                    contentURI = uriData.getTagTasksContentURI();
                    break;
                case REGISTRATION_TASKS:
                    tableName = "RegistrationQueue";
                    contentURI = uriData.getRegistrationTasksContentURI();
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

            rowId = db.insert(tableName, null, values);

            if (rowId > 0) {

                uriRet = ContentUris.withAppendedId(contentURI, rowId);
                // Notifies the new item's uri, not the table uri that was passed in.
                getContext().getContentResolver().notifyChange(uriRet, null);

            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
        }

        return uriRet;
    }

    @Override
    public boolean onCreate() {
        // uriData must exist before setupUriMatcher, which reads its authority.
        uriData = new ContentUriData(getContext());
        setupUriMatcher();
        dbHelper = new DBAdapter.DatabaseHelper(getContext());
        if (dbHelper != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.d(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        String tableName;

        switch (MATCHER.match(uri)) {
            case METRICS:
                tableName = "stats";
                break;
            case TAG_TASKS:
                tableName = "TagQueue";
                break;
            case REGISTRATION_TASKS:
                tableName = "RegistrationQueue";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        sqLiteQueryBuilder.setTables(tableName);

        SQLiteDatabase db = getfailSafeWritableDatabase(dbHelper);

        if (db != null) {
            cursor = sqLiteQueryBuilder.query(
                    db,                    // the db to query
                    projection,            // the projection
                    selection,             // the selection
                    selectionArgs,         // the selection args
                    null,                  // the group by
                    null,                  // the having by
                    null);            // sort order

            // Ties the cursor to the requested uri so notifyChange calls from insert, delete and
            // update reach its observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Content uris of all content:// uris used by the provider
     */
    static class ContentUriData {

        private final static String authoritySuffix = ".RALNEVAN_PROVIDER";
        private final String authority;

        ContentUriData(Context context) {
            // For a package named com.example.app the authority becomes
            // com.example.app.RALNEVAN_PROVIDER; it has to match the authority the provider is
            // registered under, or the matcher finds nothing.
            authority = context.getPackageName() + authoritySuffix;
        }

        String getAuthority() {
            return authority;
        }

        Uri getMetricsContentURI() {
            return Uri.parse("content://" + authority + "/metrics");
        }

        Uri getRegistrationTasksContentURI() {
            return Uri.parse("content://" + authority + "/registrations");
        }

        Uri getTagTasksContentURI() {
            return Uri.parse("content://" + authority + "/tags");
        }

    }

    /**
     * Setup the uri matching codes to the content uris
     */
    void setupUriMatcher() {
        // The "#" wildcard matches one numeric segment, so metrics/5 maps to METRICS_ID, while the
        // bare paths map to the table codes.
        MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        MATCHER.addURI(uriData.getAuthority(), "metrics", METRICS);
        MATCHER.addURI(uriData.getAuthority(), "metrics/#", METRICS_ID);
        MATCHER.addURI(uriData.getAuthority(), "tags", TAG_TASKS);
        MATCHER.addURI(uriData.getAuthority(), "registrations", REGISTRATION_TASKS);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.d(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");

        int count = 0;
        String tableName;

        switch (MATCHER.match(uri)) {
            case METRICS:
                tableName = "stats";
                break;
            case TAG_TASKS:
                tableName = "TagQueue";
                break;
            case REGISTRATION_TASKS:
                tableName = "RegistrationQueue";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        SQLiteDatabase db = getfailSafeWritableDatabase(dbHelper);
        if (db != null) {
            count = db.update(tableName, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }
}
