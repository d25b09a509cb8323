/*
 * Base type for analytics payloads. It holds the fields every metric shares (module code, event
 * id, device UUID, role and OS type), and each subclass supplies post() to send itself. Setters
 * are package-private, so items are filled in by the subclasses' create factories in this package.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

import com.pelvivio.endurance.spectatorapp.model.internet.Result;

import rx.Observable;

public abstract class AnalysisItem {
    private static final String ANDOIRD_OS = "ANDROID";

    private String module;
    private long eventId;
    private String deviceAppUuid;
    private String role;
    private String osType;

    /**
     * transient keeps the retry counter out of Gson output, including the cached copy
     * MetricsCacheManager stores, so a restored item starts at zero.
     */
    private transient int connectTimes;

    public AnalysisItem() {
        // Every item reports ANDROID as its OS type before the subclass sets its module.
        setOsType(ANDOIRD_OS);
    }

    public String getModule() {
        return module;
    }

    void setModule(String module) {
        this.module = module;
    }

    public long getEventId() {
        return eventId;
    }

    void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getDeviceAppUuid() {
        return deviceAppUuid;
    }

    void setDeviceAppUuid(String deviceAppUuid) {
        this.deviceAppUuid = deviceAppUuid;
    }

    public String getRole() {
        return role;
    }

    void setRole(String role) {
        this.role = role;
    }

    public String getOsType() {
        return osType;
    }

    void setOsType(String osType) {
        this.osType = osType;
    }

    int getConnectTimes() {
        return connectTimes;
    }

    void increaseConnectTimes() {
        ++connectTimes;
    }

    void clearConnectTimes() {
        this.connectTimes = 0;
    }

    abstract Observable<Result<Void>> post();
}
