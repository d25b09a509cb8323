package com.ralnevan.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralnevan.sdk.alarm.AlarmHelper;
import com.ralnevan.sdk.metrics.Metric;
import com.ralnevan.sdk.util.ISO8601;
import com.ralnevan.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Date;

public class MetricsDataAccess {

    private static final String TAG = "MetricsDataAccess";

    private final Uri metricContentUri;
    private Context context;

    public MetricsDataAccess(Context context) {
        this.context = context;
        metricContentUri = new Provider.ContentUriData(context).getMetricsContentURI();
    }

    /**
     * Insert a metric to the db
     *
     * @param action - metric name
     * @param value  - metric value
     * @param timestamp - metric time
     */
    public void addMetric(String action, String value, Date timestamp) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("action", action);
            cv.put("value", value);
            // The timestamp is stored as an ISO 8601 string, and getAllMetrics parses it back with
            // the same helper.
            cv.put("timestamp", ISO8601.toString(timestamp));
            context.getContentResolver().insert(metricContentUri, cv);

            Logger.i(TAG, "added " + action + " metric action with value: "
                    + value + " timestamp: " + timestamp.getTime());

        } catch (Throwable t) {
            Logger.i(TAG, "Error while adding metric action to the database");
            AlarmHelper.disableSdkAlarms(context);
        }
    }

    /**
     * Delete a metric with a given id from the db
     *
     * @param id - metric id
     */
    public void deleteMetric(long id) {
        try {
            // The id is concatenated into the where clause rather than passed as an argument,
            // which is fine for a long.
            int rowsAffected = context.getContentResolver().delete(metricContentUri, "_id=" + id, null);
            Logger.i(TAG, "number of the deleted rows" + rowsAffected);
        } catch (Throwable t) {
            // Failures here are not logged, only alarms are disabled.
            AlarmHelper.disableSdkAlarms(context);
        }
    }

    /**
     * Get all stored metric from the database
     * If no metrics are stored, the list is empty; null is returned
     * when the cursor is null or the query fails
     *
     * @return - arraylist of stored metrics
     */
    public ArrayList<Metric> getAllMetrics() {
        try {
            Cursor cursor = context.getContentResolver().query(
                    metricContentUri,
                    new String[]{"_id", "action", "value", "timestamp"},
                    null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                ArrayList<Metric> metrics = new ArrayList<Metric>();
                // An empty table still returns an empty list, not null.
                if (cursor.getCount() > 0) {
                    Metric metric;
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        metric = new Metric();
                        metric.setId(cursor.getLong(0));
                        metric.setAction(cursor.getString(1));
                        metric.setValue(cursor.getString(2));
                        try {
                            metric.setTimeStamp(ISO8601.toDate(cursor.getString(3)));
                        } catch (Exception e) {
                            // Invalid date: the metric is kept without a timestamp
                        }
                        metrics.add(metric);
                        cursor.moveToNext();
                    }
                } else {
                    Logger.i(TAG, "metrics cursor is empty");
                }
                cursor.close();
                return metrics;
            }
            Logger.i(TAG, "metrics cursor is null");
        } catch (Throwable t) {
            Logger.e(TAG, "Failed to get all metrics", t);
            AlarmHelper.disableSdkAlarms(context);
        }
        Logger.i(TAG, "get all metrics returned no data");
        // Null is returned when the resolver gives no cursor or the query throws.
        return null;
    }

    /**
     * Remove all metrics from the database
     */
    public void removeAllMetrics() {
        try {
            int rowsAffected = context.getContentResolver().delete(metricContentUri, null, null);
            Logger.i(TAG, "Remove all metrics succeeded. " + rowsAffected + " metrics deleted.");
        } catch (Throwable t) {
            Logger.i(TAG, "Remove all metrics failed");
            AlarmHelper.disableSdkAlarms(context);
        }
    }

}
