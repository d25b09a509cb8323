/*
 * Writes text lines to a file, replacing what it held. The single-string form wraps its argument
 * in a one-element list for the Iterable form.
 */
package arch.android.fileutils.internal;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;

class FileSave extends OopsFile {

    private static final String TAG = FileSave.class.getSimpleName();

    boolean save(final String filePath, final String content) {
        return save(filePath, Collections.singletonList(content));
    }

    boolean save(final String filePath, final Iterable<String> content) {
        File file = getFile(filePath);
        // A null from getFile yields false without writing.
        if(file == null){
            return false;
        }

        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file, false);
            for(String c: content){
                // Each string is followed by '\n', so saving "abc" leaves the file holding
                // "abc\n".
                fileWriter.append(c).append('\n');
            }
            fileWriter.flush();

            return true;
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        }finally {
            safeClose(fileWriter);
        }

        return false;
    }

}
