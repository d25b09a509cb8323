package com.pelvivio.endurance.spectatorapp.model.pojo;

/**
 * A request to track a participant by GPS (GET participant/track). The query date is the server's
 * time of the answer, which the next sync sends back to get only newer requests.
 */
public class TrackRequestEntity {

    private long requestId;
    private String name;
    private String status;
    /**
     * Boxed, so an answer without a query date gives null rather than 0. Check for null before
     * unboxing.
     */
    private Long queryDate;

    public long getRequestId() {
        return requestId;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public Long getQueryDate() {
        return queryDate;
    }
}
