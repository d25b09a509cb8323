/*
 * Appends text to the end of a file. The single-string form wraps its argument in a one-element
 * list, so both forms share one FileWriter path opened in append mode.
 */
package arch.android.fileutils.internal;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;

class FileAppend extends OopsFile {

    private static final String TAG = FileAppend.class.getSimpleName();

    boolean append(final String filePath, final String content) {
        return append(filePath, Collections.singletonList(content));
    }

    boolean append(final String filePath, final Iterable content) {
        File file = getFile(filePath);
        if(file == null){
            return false;
        }

        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file, true);
            for(Object c: content){
                // Each element goes through toString and then '\n'; an empty iterable writes
                // nothing and still returns true.
                fileWriter.append(c.toString()).append('\n');
            }
            fileWriter.flush();

            return true;
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
            return false;
        }finally {
            safeClose(fileWriter);
        }
    }

}
