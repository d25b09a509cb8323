package arch.android.fileutils.internal;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Base of the file helpers: path to File and quiet closing.
 */
class OopsFile {

    /**
     * Tag for close failures logged by safeClose.
     */
    private static final String TAG = OopsFile.class.getSimpleName();

    /**
     * Returns null for a null or empty path.
     */
    File getFile(String filePath) {
        // isEmpty covers both null and "", so no File is made for a path with nothing in it.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return new File(filePath);
    }

    /**
     * Closes the stream if any; a close failure is logged only.
     */
    void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        }
    }
}
