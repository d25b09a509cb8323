/*
 * A plain mutable holder for one stored metric. Its id ties it to its database row, and toJSON
 * builds the object that the metrics upload adds to its batch.
 */
package com.ralnevan.sdk.metrics;

import com.ralnevan.sdk.util.ISO8601;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored metric: an action, its value and when it happened.
 */
public class Metric {

    /**
     * The row id, which the uploader passes to deleteMetric after a successful send.
     */
    private long id;
    private String action;
    private String value;
    private Date timeStamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    /** {"action", "value", "timestamp"}, the timestamp left out when unknown. */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null action or value is left out
        // of the object as well.
        json.put("action", action);
        json.put("value", value);
        if (timeStamp != null) {
            json.put("timestamp", ISO8601.toString(timeStamp));
        }
        return json;
    }
}
