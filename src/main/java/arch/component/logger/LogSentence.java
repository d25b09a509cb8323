/*
 * Holds one captured log call (timestamp, thread, priority, tag, message and throwable) and
 * renders it as the text written to the log file.
 */
package arch.component.logger;

import java.util.Locale;

class LogSentence {

    private String time;
    private int priority;
    private String tag;
    private String message;
    private Throwable throwable;
    private String threadName;

    public LogSentence(String time, String threadName, int priority, String tag, String message,
                       Throwable throwable) {
        this.time = time;
        this.threadName = threadName;
        this.priority = priority;
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
    }

    public String getTime() {
        return time;
    }

    public int getPriority() {
        return priority;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String getThreadName() {
        return threadName;
    }

    /**
     * Builds the line as time, padded thread, priority and tag, then message and throwable. For
     * example, time t, thread "main", priority 3, tag "Net" and message "ok" give "t T[main
     * ] P3/Net:\t ok", with the thread name left-justified to 12 characters. A null message adds
     * nothing, and a throwable goes on a new line as its toString, without a stack trace.
     */
    public String getLogSentence() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(time).append(' ');
        stringBuilder.append("T[").append(String.format(Locale.US, "%-12s", threadName));
        stringBuilder.append("] ");
        stringBuilder.append("P").append(priority).append("/");
        stringBuilder.append(tag).append(":").append('\t');
        if (message != null) {
            stringBuilder.append(" ").append(message);
        }

        if (throwable != null) {
            stringBuilder.append('\n');
            stringBuilder.append(throwable);
        }

        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return getLogSentence();
    }
}
