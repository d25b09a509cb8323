/*
 * Supplies the logger defaults used when init gets no config: write every 10 cached sentences, and
 * rotate the log file once it exceeds 208,896 bytes.
 */
package arch.component.logger;

class DefaultLoggerFileConfig implements LoggerFileConfig {

    static final int LOG_CACHE_SIZE = 10;
    private static final long ONE_KBYTES = 1024;
    // 1024 * 204 bytes, i.e. 204 KBytes
    static final long LOG_FILE_MAX_SIZE_THRESHOLD = ONE_KBYTES * 204;

    @Override
    public long getMaxThresholdLogFileSize() {
        return LOG_FILE_MAX_SIZE_THRESHOLD;
    }

    @Override
    public int getMemoryLoggerSize() {
        return LOG_CACHE_SIZE;
    }

}
