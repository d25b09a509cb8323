package com.ralnevan.sdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's logger: writes to logcat when logging is on and the level allows it, and appends the
 * same lines to the current log file when logging to a file is on. Events are always logged at
 * info level.
 */
public final class Logger {

    /** Ordered from most to least verbose; a message is written when its level is at or above the set level. */
    public enum LogLevel {
        debug, info, warn, error
    }

    /** Milestones of the SDK's life, logged through {@link #event(LogEvent, String...)}. */
    public enum LogEvent {
        C2DM_REG, C2DM_MSG, RALNEVAN_REG, RALNEVAN_REG_UPDATE, DEVICE_BOOT_COMPLETE
    }

    private static final String LOG_DIR = "ralnevan";

    private static volatile boolean sLogging = false;
    private static volatile LogLevel sLevel = LogLevel.info;
    private static volatile boolean sLogToFile = false;
    private static volatile String sLogFile;

    private Logger() {
    }

    /** A null level keeps the current one. */
    public static void setLogLevel(boolean logging, LogLevel level, boolean logToFile) {
        sLogging = logging;
        if (level != null) {
            sLevel = level;
        }
        sLogToFile = logToFile;
    }

    /** Creates a new log file name for the package and makes it current; returns its path. */
    public static String initCurrentLoggingFile(String packageName) {
        // Locale.US keeps the digits ASCII in the file name. Two calls in the same second give the
        // same name, so both append to one file.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = new File(Environment.getExternalStorageDirectory(), LOG_DIR);
        sLogFile = new File(dir, packageName + "_" + stamp + ".log").getAbsolutePath();
        return sLogFile;
    }

    public static void setCurrentLoggingFile(String fileName) {
        sLogFile = fileName;
    }

    public static void d(String tag, String msg) {
        log(LogLevel.debug, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        log(LogLevel.debug, tag, msg, t);
    }

    public static void i(String tag, String msg) {
        log(LogLevel.info, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable t) {
        log(LogLevel.info, tag, msg, t);
    }

    public static void w(String tag, String msg) {
        log(LogLevel.warn, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable t) {
        log(LogLevel.warn, tag, msg, t);
    }

    public static void e(String tag, String msg) {
        log(LogLevel.error, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(LogLevel.error, tag, msg, t);
    }

    /** Logs an SDK event with its details joined by " | ". */
    public static void event(LogEvent event, String... details) {
        StringBuilder sb = new StringBuilder("EVENT ").append(event.name());
        // Null or empty details are skipped: event(C2DM_REG, null, "x") logs "EVENT C2DM_REG | x".
        for (String detail : details) {
            if (detail != null && detail.length() > 0) {
                sb.append(" | ").append(detail);
            }
        }
        log(LogLevel.info, "RalnevanEvent", sb.toString(), null);
    }

    private static void log(LogLevel level, String tag, String msg, Throwable t) {
        // Relies on the enum order: with the level set to warn (ordinal 2), debug (0) and info (1)
        // are dropped. While logging is off nothing is written, not even to the file.
        if (!sLogging || level.ordinal() < sLevel.ordinal()) {
            return;
        }
        switch (level) {
            case debug:
                Log.d(tag, msg, t);
                break;
            case info:
                Log.i(tag, msg, t);
                break;
            case warn:
                Log.w(tag, msg, t);
                break;
            default:
                Log.e(tag, msg, t);
                break;
        }
        // The file only gets lines that already passed the logcat filter. sLogFile stays null
        // until initCurrentLoggingFile or setCurrentLoggingFile sets it.
        if (sLogToFile && sLogFile != null) {
            writeToFile(level, tag, msg, t);
        }
    }

    /**
     * Synchronized so lines from different threads are not interleaved in the file. A missing
     * directory is made on each write; if that fails, the line is dropped without a warning.
     */
    private static synchronized void writeToFile(LogLevel level, String tag, String msg, Throwable t) {
        File file = new File(sLogFile);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        try {
            // Opened in append mode and closed for every line, so a later file change takes effect
            // at the next line.
            FileWriter writer = new FileWriter(file, true);
            String stamp = ISO8601.toString(new Date());
            writer.write(stamp + " " + level.name().toUpperCase(Locale.US) + "/" + tag + ": " + msg + "\n");
            if (t != null) {
                writer.write(Log.getStackTraceString(t) + "\n");
            }
            writer.close();
        } catch (IOException e) {
            Log.w("Logger", "Could not write to log file " + sLogFile, e);
        }
    }
}
