package arch.component.logger;

import android.util.Log;

import timber.log.Timber;

/**
 * Release tree that only prints warnings and above, splitting long messages
 * so each part fits into the maximum length of {@link Log}.
 */

class TimberReleaseTree extends Timber.Tree {

    /**
     * Messages of this length or more are split.
     */
    private static final int MAX_LOG_LENGTH = 4000;

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority < Log.WARN) {
            return;
        }
        // A null message would throw here.
        if (message.length() < MAX_LOG_LENGTH) {
            if (priority == Log.ASSERT) {
                Log.wtf(tag, message);
            } else {
                Log.println(priority, tag, message);
            }
            return;
        }

        // Split by line, then ensure each line can fit into Log's maximum length.
        for (int i = 0, length = message.length(); i < length; ) {
            // Splits at each newline first; the newline itself is dropped by the i++ below.
            int newline = message.indexOf('\n', i);
            newline = newline != -1 ? newline : length;
            for (; ; ) {
                // A line longer than the maximum is cut into 4000-character pieces, e.g. 9000
                // characters give 4000, 4000 and 1000.
                int end = Math.min(newline, i + MAX_LOG_LENGTH);
                final String part = message.substring(i, end);
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, part);
                } else {
                    Log.println(priority, tag, part);

                }
                i = end;
                if (i >= newline) {
                    break;
                }
            }
            i++;
        }
    }
}
