/*
 * Gives the logger fixed settings: a log file size threshold of 2097152 bytes, which is 2 × 1024 ×
 * 1024, and a memory logger size of 10.
 */
package com.pelvivio.endurance.spectatorapp;

import arch.component.logger.LoggerFileConfig;

class EventAppLoggerFileConfig implements LoggerFileConfig {
    // 2 MB
    final static long LOG_FILE_MAX_SIZE_THRESHOLD = 2097152L;
    final static int LOG_CACHE_SIZE = 10;

    public static LoggerFileConfig newInstance() {
        return new EventAppLoggerFileConfig();
    }

    @Override
    public long getMaxThresholdLogFileSize() {
        return LOG_FILE_MAX_SIZE_THRESHOLD;
    }

    @Override
    public int getMemoryLoggerSize() {
        return LOG_CACHE_SIZE;
    }
}
