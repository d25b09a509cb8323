/*
 * Reads a whole file into memory byte by byte and returns it as a String decoded with the platform
 * default charset.
 */
package arch.android.fileutils.internal;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class FileContent extends OopsFile {

    private static final String TAG = FileContent.class.getSimpleName();

    String getContent(String filePath) {
        File file = getFile(filePath);

        FileInputStream fileIs = null;
        ByteArrayOutputStream baos = null;
        try {
            fileIs = new FileInputStream(file);

            baos = new ByteArrayOutputStream();

            int i = fileIs.read();
            while(i != -1) {
                baos.write(i);
                i = fileIs.read();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        }finally {
            safeClose(fileIs);
        }

        // This is null only when opening the file failed before baos existed; a read error part
        // way through returns the bytes collected so far.
        return baos != null ? baos.toString() : null;
    }
}
