/*
 * Appends raw bytes to a named file in the app's private files area through the context held by
 * FileContext, which must be initialized first or getContext throws.
 */
package arch.component.files;

import android.content.Context;

import arch.component.logger.MobileLog;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class FileAppendIO {
    private static final String TAG = "FileAppendIO";

    private String mName;

    FileAppendIO(String name) {
        mName = name;
    }

    /**
     * Returns true once the bytes are flushed, even if a later close fails; an IOException while
     * opening or writing is logged and yields false.
     */
    boolean save(byte[] bytes) {
        FileOutputStream fos = null;
        DataOutputStream dos = null;

        try {
            fos = FileContext.getContext().openFileOutput(mName, Context.MODE_APPEND);
            dos = new DataOutputStream(fos);
            dos.write(bytes);
            dos.flush();
            return true;
        } catch (IOException e) {
            MobileLog.e(FileAppendIO.class, "IOException|save", e);
        } finally {
            // Closes the wrapping data stream first, then the file stream it wraps.
            safeCloseStream(dos);
            safeCloseStream(fos);
        }

        return false;
    }

    private void safeCloseStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                MobileLog.e(FileAppendIO.class, "IOException|safeCloseStream", e);
            }
        }
    }
}
