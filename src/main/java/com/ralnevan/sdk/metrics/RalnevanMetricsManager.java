/*
 * Keeps metrics in the local database until they can be uploaded. addMetric stores each one under
 * the action's enum name with the current time. sendMetrics reads all rows, posts them as one JSON
 * array, and deletes each row by id only after a 200 or 204 reply. Without a stored xid nothing is
 * read or sent, and the rows wait for a later call.
 */
package com.ralnevan.sdk.metrics;

import android.content.Context;

import com.ralnevan.sdk.Endpoint;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.db.MetricsDataAccess;
import com.ralnevan.sdk.util.HttpHelper;
import com.ralnevan.sdk.util.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records metrics in the local database and uploads them in one batch:
 * POST /2.0/metrics/user/{xid}?appKey= {"metrics":[{"action","value","timestamp"}]}, 204 on success,
 * after which the sent metrics are deleted.
 */
public final class RalnevanMetricsManager {

    private static final String TAG = "RalnevanMetricsManager";

    private RalnevanMetricsManager() {
    }

    public static void addMetric(Context context, MetricAction action, String value) {
        new MetricsDataAccess(context).addMetric(action.name(), value, new Date());
    }

    public static void removeAllMetrics(Context context) {
        new MetricsDataAccess(context).removeAllMetrics();
    }

    /** Uploads the stored metrics; true when there was nothing to send or the server took them. */
    public static boolean sendMetrics(Context context) {
        String xid = SdkData.getXid(context);
        if (xid == null || xid.length() == 0) {
            Logger.d(TAG, "Not registered, metrics kept");
            return false;
        }
        MetricsDataAccess dataAccess = new MetricsDataAccess(context);
        ArrayList<Metric> metrics = dataAccess.getAllMetrics();
        // An empty store returns true without making any request.
        if (metrics == null || metrics.isEmpty()) {
            return true;
        }
        try {
            JSONArray array = new JSONArray();
            for (Metric metric : metrics) {
                array.put(metric.toJSON());
            }
            JSONObject body = new JSONObject();
            body.put("metrics", array);
            // The xid is appended straight onto the metrics URL, so that URL must end where the
            // xid goes, e.g. base + xid + "?appKey=" + key.
            String url = Endpoint.getInstance(context).getMetricsURL() + xid + "?appKey=" + SdkData.getAppKey(context);
            HttpHelper.Response response = HttpHelper.postJson(url, body.toString());
            if (response.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT
                    || response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                // Only the metrics read above are deleted, so any metric added during the upload
                // stays for the next send.
                for (Metric metric : metrics) {
                    dataAccess.deleteMetric(metric.getId());
                }
                Logger.i(TAG, metrics.size() + " metrics sent");
                return true;
            }
            // Any other status, a JSON error or an I/O failure keeps every metric and makes the
            // method return false.
            Logger.e(TAG, "Metrics upload failed: " + response);
        } catch (Exception e) {
            Logger.e(TAG, "Metrics upload failed", e);
        }
        return false;
    }
}
