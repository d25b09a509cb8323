/*
 * Writes debug messages to the Android log under a fixed tag, each prefixed with a debug marker.
 */
package arch.widget.pagination;

import android.util.Log;

public class PaginationLog {
    private static final String DEBUG = "[DEBUG]";
    private static final String TAG = "PaginationLog";

    public static void d(String debug){
        Log.d(TAG, DEBUG + " - " + debug);
    }
}
