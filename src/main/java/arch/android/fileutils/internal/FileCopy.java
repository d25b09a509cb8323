/*
 * Copies one file to another path by handing the whole source channel to the destination channel.
 */
package arch.android.fileutils.internal;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Creates missing parent directories first. The destination is opened for overwrite, so copying
 * onto an existing file replaces its content.
 */
class FileCopy extends OopsFile {

    private static final String TAG = FileCopy.class.getSimpleName();

    boolean copy(final String srcPath, String dstPath) {
        File dst = new File(dstPath);
        // Creating the parent first lets FileOutputStream open the destination; if mkdirs fails,
        // the copy ends with false.
        if (!dst.getParentFile().exists() && !dst.getParentFile().mkdirs()) {
            return false;
        }

        FileChannel src = null;
        FileChannel dest = null;
        try {
            src = new FileInputStream(srcPath).getChannel();
            dest = new FileOutputStream(dst, false).getChannel();
            // Transfers from position 0 for src.size() bytes in a single call.
            src.transferTo(0, src.size(), dest);

            return true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        }finally {
            // Both channels go to safeClose on success and on failure, destination first.
            safeClose(dest);
            safeClose(src);
        }

        return false;
    }
}
