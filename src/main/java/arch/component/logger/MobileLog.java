/*
 * Static logging facade for the app. Each init() call plants two Timber trees: a console tree
 * chosen by the debug flag, and a LoggerFileTree that writes to the log file. The i/d/w/e methods
 * that take a Class tag the next Timber call with that class's name, so the message reaches every
 * planted tree. The e overloads without a Class bypass Timber and print straight to Android Log
 * with a release prefix. The remaining static methods list, delete or copy the files in the log
 * folder.
 */
package arch.component.logger;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import arch.android.fileutils.FileUtils;

import java.io.File;

import timber.log.Timber;

/**
 * The class to print log message for different level.
 * <p>
 * The release log has different format which has "Release" prefix appended.
 */

public class MobileLog {

    private static final String TAG = "MobileLog";
    /**
     * Set by init and read by the file helpers, which return null or false until init has run with
     * a non-null application.
     */
    private static Application sApplication;
    private static String sAppName;

    private static final String RELEASE = "[Release] ";

    /**
     * Drops its argument; debug output goes through d() instead.
     */
    public static void debug(final String content) {
        // no-op
    }

    public static void e(String content) {
        Log.e(TAG, RELEASE + content);
    }

    public static void e(String content, Throwable e) {
        Log.e(TAG, RELEASE + content, e);
    }

    /**
     * Prefixes the tag and the calling thread: tag "Net", thread "main" and content "x" log
     * "[Release] [Net : main] x" under MobileLog, outside Timber, so nothing reaches the log file.
     */
    public static void e(String tag, String content, Throwable e) {
        content = "[" + tag + " : " + Thread.currentThread().getName() + "] " + content;
        e(content, e);
    }

    public static void e(String tag, String content) {
        content = "[" + tag + " : " + Thread.currentThread().getName() + "] " + content;
        e(content);
    }

    public static void init(Application application, String appName, boolean isDebug) {
        init(application, appName, isDebug, null);
    }

    /**
     * A null application returns before anything is stored or planted. Each call plants new trees,
     * so calling init twice makes every message appear twice; the file tree is planted in both
     * modes.
     */
    public static void init(Application application,
                            String appName,
                            boolean isDebug,
                            LoggerFileConfig loggerConfig) {
        if (application == null) {
            return;
        }

        sApplication = application;
        sAppName = appName;
        if (loggerConfig == null) {
            loggerConfig = new DefaultLoggerFileConfig();
        }

        // DebugTree prints every level, while TimberReleaseTree drops everything below WARN and
        // splits long messages.
        if (isDebug) {
            Timber.plant(new Timber.DebugTree());
        } else {
            Timber.plant(new TimberReleaseTree());
        }

        Timber.plant(new LoggerFileTree(application, appName, loggerConfig));
    }

    /**
     * Timber.tag sets a one-shot tag for the next log call on the current thread, so the tag and
     * the call must stay together as in the methods below; the tag is the fully qualified class
     * name.
     */
    private static Timber.Tree getTimberTree(Class clazz) {
        final String name = clazz.getName();
        return Timber.tag(name);
    }

    public static void i(Class clazz, String content) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.i(content);
    }

    public static void i(Class clazz, String message, Object... args) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.i(message, args);
    }

    public static void i(Class clazz, Throwable t, String message) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.i(t, message);

    }

    public static void i(Class clazz,
                         Throwable t,
                         String message,
                         Object... args) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.i(t, message, args);

    }

    /**
     * No tag is set, so each tree applies its own default tag handling.
     */
    public static void d(String content) {
        Timber.d(content);
    }

    public static void d(Class clazz, String content) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.d(content);
    }

    public static void d(Class clazz, String message, Object... args) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.d(message, args);
    }

    public static void d(Class clazz, Throwable t, String message) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.d(t, message);

    }

    public static void d(Class clazz,
                         Throwable t,
                         String message,
                         Object... args) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.d(t, message, args);
    }

    public static void w(Class clazz, String content) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.w(content);
    }

    public static void w(Class clazz, Throwable t, String content) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.w(t, content);
    }

    private static String composeEventMessage(String event, String message) {
        return "[" + event + "] " + message;
    }

    /**
     * Event messages log at debug level as "[event] message", e.g. "[LOGIN] ok"; in release mode
     * they reach the log file but not the console.
     */
    public static void logEvent(Class clazz,
                                String event,
                                String message) {
        d(clazz, composeEventMessage(event, message));
    }

    public static void logEvent(Class clazz,
                                String event,
                                String message,
                                Object... args) {
        d(clazz, composeEventMessage(event, message), args);
    }

    public static void logEvent(Class clazz,
                                Throwable t,
                                String event,
                                String message) {
        d(clazz, t, composeEventMessage(event, message));
    }

    public static void logEvent(Class clazz,
                                Throwable t,
                                String event,
                                String message,
                                Object... args) {
        d(clazz, t, composeEventMessage(event, message), args);
    }

    public static void e(Class clazz, String content) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.e(content);

    }

    public static void e(Class clazz, String message, Object... args) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.e(message, args);

    }

    public static void e(Class clazz, Throwable t, String message) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.e(t, message);
    }

    /**
     * Same as the Throwable-first overload; only the argument order differs.
     */
    public static void e(Class clazz, String message, Throwable t) {
        e(clazz, t, message);
    }

    public static void e(Class clazz,
                         Throwable t,
                         String message,
                         Object... args) {
        final Timber.Tree tree = getTimberTree(clazz);
        tree.e(t, message, args);
    }

    /**
     * Returns the log folder rather than a single file, or null if the folder does not exist yet.
     */
    public static File getLogFile() {
        if (sApplication == null) {
            return null;
        }

        final File logFile = LoggerFileConstraints.getLoggerDir(sApplication);
        return logFile;
    }

    /**
     * Lists the rotated .gz archives as well as the live .log file.
     */
    public static File[] getLogFiles() {
        if (sApplication == null) {
            return null;
        }

        final File logFile = LoggerFileConstraints.getLoggerDir(sApplication);
        if (logFile != null && logFile.exists() && logFile.isDirectory()) {
            return logFile.listFiles();
        }

        return null;
    }

    /**
     * Removes the whole log folder through FileUtils; returns false when init has not run or the
     * folder does not exist.
     */
    public static boolean deleteAllLogs() {
        if (sApplication == null) {
            return false;
        }
        final File logFile = LoggerFileConstraints.getLoggerDir(sApplication);
        if (logFile == null) {
            return false;
        }
        return FileUtils.createInstance().deleteDir(sApplication, logFile.getAbsolutePath());
    }

    /**
     * Copies the log folder to <external storage>/data/<appName>/logs/, using the app name as
     * given rather than the normalized file name; returns false when there are no files to copy.
     */
    public static boolean exportAllLogs() {
        if (sApplication == null) {
            return false;
        }

        final File[] files = getLogFiles();
        if (files == null || files.length == 0) {
            return false;
        }

        final File logFile = LoggerFileConstraints.getLoggerDir(sApplication);
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator)
                .append("data")
                .append(File.separator)
                .append(sAppName)
                .append(File.separator)
                .append("logs")
                .append(File.separator);
        return FileUtils.createInstance().copyDir(sApplication, logFile.getAbsolutePath(), builder.toString());
    }

}
