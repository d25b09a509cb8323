/*
 * Groups a last version number with a ConfigEntity and an EventBasicConfig. The one-argument
 * constructor sets only the config, leaving lastVersion and eventBasicConfig null until their
 * setters run.
 */
package com.pelvivio.endurance.spectatorapp.model.pojo;

import pelvirel.app.event.EventBasicConfig;

public class VersionConfigEntity {

    /**
     * Boxed, so an unset version reads as null rather than 0.
     */
    private Long lastVersion;
    private ConfigEntity config;
    private EventBasicConfig eventBasicConfig;

    public VersionConfigEntity() {
    }

    public VersionConfigEntity(ConfigEntity config) {
        this.config = config;
    }

    public Long getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(Long lastVersion) {
        this.lastVersion = lastVersion;
    }

    public ConfigEntity getConfig() {
        return config;
    }

    public void setConfig(ConfigEntity config) {
        this.config = config;
    }

    public EventBasicConfig getEventBasicConfig() {
        return eventBasicConfig;
    }

    public void setEventBasicConfig(EventBasicConfig eventBasicConfig) {
        this.eventBasicConfig = eventBasicConfig;
    }
}
