package arch.component.logger;

/**
 * The interface defines logger file configuration.
 * <p>
 * By default, it's provided with 10 log cache in memory.
 * 204K is default log file size limitation.
 *
 */

public interface LoggerFileConfig {

    /**
     * Size in bytes above which the log file is compressed and emptied.
     */
    long getMaxThresholdLogFileSize();

    /**
     * Batch size: the writer flushes whenever the cached entry count is a multiple of this, so it
     * must not be zero.
     */
    int getMemoryLoggerSize();

}
