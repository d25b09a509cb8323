/*
 * Cuts an existing file down to zero bytes while keeping the file itself.
 */
package arch.android.fileutils.internal;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

class FileEmpty extends OopsFile {

    private static final String TAG = FileEmpty.class.getSimpleName();

    boolean empty(String filePath) {
        Log.i(TAG, "Empty the file " + filePath);

        File file = new File(filePath);
        if(!file.exists()){
            // A missing file already counts as empty, so it is reported as success and is not
            // created.
            return true;
        }

        FileChannel emptyFileChannel = null;
        try {
            // Append mode stops the stream from truncating on open; truncate(0) below is what
            // clears the content.
            emptyFileChannel = new FileOutputStream(file, true).getChannel();
            emptyFileChannel.truncate(0);

            return true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException", e);
        }catch (IOException e) {
            Log.e(TAG, "IOException", e);
        }finally {
            safeClose(emptyFileChannel);
        }

        return false;
    }
}
