// Stand-in for Google Play services' com.google.android.gms.common.api.Status (not served).
package com.google.android.gms.common.api;

public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        // Only 0 counts as success here, while Play services count any code up to 0.
        return statusCode == CommonStatusCodes.SUCCESS;
    }
}
