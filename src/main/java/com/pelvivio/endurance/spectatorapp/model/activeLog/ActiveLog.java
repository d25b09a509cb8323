/*
 * Writes each log call to Android logcat and also queues it to be appended to a per-tag file in
 * the public Downloads directory. The logging methods build a "ClassName: message" string, and the
 * shared writeLogToFile methods timestamp it and post it as a Message to a dedicated
 * HandlerThread. On that thread, HANDLER_CALLBACK opens a UTF-8 append writer lazily, writes and
 * flushes each line, and closes the writer after 30 idle seconds or after any write failure. The
 * static block starts the thread before initLog selects the default tag and file, so writes work
 * from first use.
 */
package com.pelvivio.endurance.spectatorapp.model.activeLog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.utils.ShareEmailHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ActiveLog {

    private static final String TAG = ActiveLog.class.getSimpleName();

    private static final String LOG_LEVEL_DEBUG = "D";

    private static final String LOG_LEVEL_ERROR = "E";

    private static final String LOG_LEVEL_WARNING = "W";

    private static final String LOG_LEVEL_INFO = "I";

    private static final long DELAY_CLOSE_TIME = TimeUnit.SECONDS.toMillis(30);

    private static final int LOG_MESSAGE = 55;

    private static final int CLOSE_BUFFER_WRITER = 66;

    private static final String KEY_LOG_SEVERITY = "LOG_SEVERITY";

    private static final String KEY_LOG_MESSAGE = "LOG_MESSAGE";

    private static final String KEY_LOG_DATE = "LOG_DATE";

    private static final String DEFAULT_LOG_TAG = "com.pelvivio.endurance.experience_1014";

    private static final String THREAD_NAME_WRITE_LOG_TO_FILE = "writeToFileThread";

    /**
     * One Date reused for every timestamp; it and the SimpleDateFormat are only touched inside
     * static synchronized writeLogToFile, which serialises access on the class lock.
     */
    private static final Date LOG_DATE = new Date();

    private static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * Logcat tag for every entry and base name of the log file; initLog replaces it.
     */
    private static String sApplicationLogTag;

    /**
     * Target of file logging; null when the Downloads directory is unavailable, and then file
     * writes and sharing are skipped.
     */
    private static File sLogFile;

    private static Handler sWriteLogHandler;

    /**
     * Runs only on the log HandlerThread, so mBufferedWriter is owned by that thread alone. It is
     * declared before the static block, so it is already assigned when setupLogThread passes it to
     * the Handler.
     */
    private static final Handler.Callback HANDLER_CALLBACK = new Handler.Callback() {

        // Produces lines such as "<date>: (D) Foo: started" followed by the platform line
        // separator.
        private static final String STRING_FORMAT_LOG_MESSAGE_TO_FILE = "%s: (%s) %s%n";

        private BufferedWriter mBufferedWriter;

        @SuppressLint("DefaultLocale")
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case LOG_MESSAGE:
                    try {

                        // Opened lazily in append mode, so each reopen continues the existing
                        // file. An open writer keeps its file even if initLog later changes
                        // sLogFile.
                        if(mBufferedWriter == null) {
                            mBufferedWriter = new BufferedWriter(new OutputStreamWriter(
                                            new FileOutputStream(sLogFile, true), "UTF-8")
                            );
                        }

                        final String severity = msg.getData().getString(KEY_LOG_SEVERITY);
                        final String message = msg.getData().getString(KEY_LOG_MESSAGE);
                        final String date = msg.getData().getString(KEY_LOG_DATE);
                        final String textToWrite = String.format(STRING_FORMAT_LOG_MESSAGE_TO_FILE, date, severity, message);

                        mBufferedWriter.write(textToWrite);
                        // Flushing every line keeps the file current on disk even if the process
                        // dies before the writer is closed.
                        mBufferedWriter.flush();

                        // Removing any pending close and posting a new one makes the 30-second
                        // timer restart on each write. The writer therefore closes only after 30
                        // seconds without logging.
                        sWriteLogHandler.removeMessages(CLOSE_BUFFER_WRITER);
                        sWriteLogHandler.sendEmptyMessageDelayed(CLOSE_BUFFER_WRITER, DELAY_CLOSE_TIME);

                    } catch (Exception e) {
                        Log.w(TAG, "Exception when write message :" + e.toString());
                        // Dropping the writer after a failure makes the next LOG_MESSAGE try to
                        // open the file again.
                        closeBufferWriter();
                    }
                    return true;

                case CLOSE_BUFFER_WRITER:
                    closeBufferWriter();
                    return true;
            }

            // Any other "what" value is reported as unhandled.
            return false;
        }

        private void closeBufferWriter() {
            if (mBufferedWriter == null) {
                return;
            }

            Log.i(TAG, "Closing file writer");

            try {
                mBufferedWriter.close();
            } catch (IOException e) {
                Log.w(TAG, "Exception when closing buffer writer:" + e.toString());
            } finally {
                // Cleared in finally so that a failed close still forces a fresh writer next time.
                mBufferedWriter = null;
            }
        }
    };

    static {
        // setup handler for write log to file
        setupLogThread();

        // set default log tag
        initLog(DEFAULT_LOG_TAG);
    }

    /**
     * Switching the tag also switches the file: initLog("race") logs under tag "race" and targets
     * Downloads/race.log.
     */
    public static synchronized void initLog(String logTag) {
        sApplicationLogTag = logTag;
        String logFileName = sApplicationLogTag + ".log";
        sLogFile = getLogFile(logFileName);
    }

    /**
     * Returns null when there is no Downloads directory, or when it is missing and mkdir cannot
     * create it. mkdir creates only the last path level.
     */
    private static File getLogFile(String fileName) {
        final File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (directory == null || !directory.exists() && !directory.mkdir()) {
            return null;
        }
        return new File(directory, fileName);
    }


    /**
     * Format variants run String.format first, so d(Foo.class, "n=%d", 3) logs "Foo: n=3". A bad
     * format throws before anything is logged. The other d, e, w and i overloads follow the same
     * pattern with their own severity letter.
     */
    public static synchronized void d(Class classT, String messageFormat, Object... values) {
        String message = classT.getSimpleName() + ": " + String.format(messageFormat, values);
        Log.d(sApplicationLogTag, message);
        writeLogToFile(message, LOG_LEVEL_DEBUG);
    }

    /**
     * Logcat gets the throwable as a separate argument. The file gets it appended to the text by
     * the three-argument writeLogToFile.
     */
    public static synchronized void d(Class classT, Throwable throwable, String messageFormat, Object... values) {
        String message = classT.getSimpleName() + ": " + String.format(messageFormat, values);
        Log.d(sApplicationLogTag, message, throwable);
        writeLogToFile(message, LOG_LEVEL_DEBUG, throwable);
    }

    public static synchronized void d(Class classT, String message) {
        message = classT.getSimpleName() + ": " + message;
        Log.d(sApplicationLogTag, message);
        writeLogToFile(message, LOG_LEVEL_DEBUG);
    }

    public static synchronized void d(Class classT, String message, Throwable throwable) {
        message = classT.getSimpleName() + ": " + message;
        Log.d(sApplicationLogTag, message, throwable);
        writeLogToFile(message, LOG_LEVEL_DEBUG, throwable);
    }

    public static synchronized void e(Class classT, String messageFormat, Object... values) {
        String message = classT.getSimpleName() + ": " + String.format(messageFormat, values);
        Log.e(sApplicationLogTag, message);
        writeLogToFile(message, LOG_LEVEL_ERROR);
    }

    public static synchronized void e(Class classT, Throwable throwable, String messageFormat, Object... values) {
        String message = classT.getSimpleName() + ": " + String.format(messageFormat, values);
        Log.e(sApplicationLogTag, message, throwable);
        writeLogToFile(message, LOG_LEVEL_ERROR, throwable);
    }

    public static synchronized void e(Class classT, String message) {
        message = classT.getSimpleName() + ": " + message;
        Log.e(sApplicationLogTag, message);
        writeLogToFile(message, LOG_LEVEL_ERROR);
    }

    public static synchronized void e(Class classT, String message, Throwable throwable) {
        message = classT.getSimpleName() + ": " + message;
        Log.e(sApplicationLogTag, message, throwable);
        writeLogToFile(message, LOG_LEVEL_ERROR, throwable);
    }

    public static synchronized void w(Class classT, String messageFormat, Object... values) {
        String message = classT.getSimpleName() + ": " + String.format(messageFormat, values);
        Log.w(sApplicationLogTag, message);
        writeLogToFile(message, LOG_LEVEL_WARNING);
    }

    public static synchronized void w(Class classT, Throwable throwable, String messageFormat, Object... values) {
        String message = classT.getSimpleName() + ": " + String.format(messageFormat, values);
        Log.w(sApplicationLogTag, message, throwable);
        writeLogToFile(message, LOG_LEVEL_WARNING, throwable);
    }

    public static synchronized void w(Class classT, String message) {
        message = classT.getSimpleName() + ": " + message;
        Log.w(sApplicationLogTag, message);
        writeLogToFile(message, LOG_LEVEL_WARNING);
    }

    public static synchronized void w(Class classT, String message, Throwable throwable) {
        message = classT.getSimpleName() + ": " + message;
        Log.w(sApplicationLogTag, message, throwable);
        writeLogToFile(message, LOG_LEVEL_WARNING, throwable);
    }

    public static synchronized void i(Class classT, String messageFormat, Object... values) {
        String message = classT.getSimpleName() + ": " + String.format(messageFormat, values);
        Log.i(sApplicationLogTag, message);
        writeLogToFile(message, LOG_LEVEL_INFO);
    }

    public static synchronized void i(Class classT, Throwable throwable, String messageFormat, Object... values) {
        String message = classT.getSimpleName() + ": " + String.format(messageFormat, values);
        Log.i(sApplicationLogTag, message, throwable);
        writeLogToFile(message, LOG_LEVEL_INFO, throwable);
    }

    public static synchronized void i(Class classT, String message) {
        message = classT.getSimpleName() + ": " + message;
        Log.i(sApplicationLogTag, message);
        writeLogToFile(message, LOG_LEVEL_INFO);
    }

    public static synchronized void i(Class classT, String message, Throwable throwable) {
        message = classT.getSimpleName() + ": " + message;
        Log.i(sApplicationLogTag, message, throwable);
        writeLogToFile(message, LOG_LEVEL_INFO, throwable);
    }

    /**
     * Release builds append only throwable.getMessage(). Other builds append the full printed
     * stack trace, giving text such as "Foo: failed java.io.IOException: ... at ...".
     */
    private static synchronized void writeLogToFile(String message, String severity, Throwable throwable) {
        String stackTraceMessage = throwable.getMessage();

        if(!ServerConfigureManager.isReleaseVersion()) {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            pw.flush();
            pw.close();
            stackTraceMessage = sw.toString();
        }

        writeLogToFile(String.format("%s %s", message, stackTraceMessage), severity);
    }

    /**
     * Runs on the caller's thread: it only captures the timestamp and packs message, severity and
     * date into a Bundle. The file I/O happens later on the log thread, in queue order.
     */
    private static synchronized void writeLogToFile(String message, String severity) {
        if (sLogFile == null) {
            return;
        }

        if (sWriteLogHandler == null) {
            Log.i(TAG, "write log before thread created");
        }

        Message msg = sWriteLogHandler.obtainMessage(LOG_MESSAGE);
        msg.what = LOG_MESSAGE;

        Bundle data = new Bundle();
        data.putString(KEY_LOG_MESSAGE, message);
        data.putString(KEY_LOG_SEVERITY, severity);

        // The timestamp is taken when the entry is queued, not when it is written, so it reflects
        // the moment of the log call.
        Date date = LOG_DATE;
        date.setTime(System.currentTimeMillis());
        data.putString(KEY_LOG_DATE, LOG_DATE_FORMAT.format(date));

        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * The HandlerThread is started and never quit, so one long-lived background looper serves
     * every file write.
     */
    private static void setupLogThread() {
        final HandlerThread logThread = new HandlerThread(THREAD_NAME_WRITE_LOG_TO_FILE);
        logThread.start();

        sWriteLogHandler = new Handler(logThread.getLooper(), HANDLER_CALLBACK);
    }

    /**
     * Does nothing when there is no log file. Otherwise it passes the current file to
     * ShareEmailHelper with a subject naming the active log tag.
     */
    public static synchronized void shareLogFileByEmail(Context context, String... emails) {
        if (sLogFile == null) {
            return;
        }
        ShareEmailHelper.sendFileToEmail(emails, context, sLogFile,
                "Log for " + sApplicationLogTag, "Please explain the issue: ");
    }
}
