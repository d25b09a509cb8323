/*
 * Declares the file operations the library offers; each takes an Android Context and string paths
 * and reports success as a boolean, except getContent, which returns the text. Callers get an
 * implementation through createInstance.
 */
package arch.android.fileutils;

import android.content.Context;

import arch.android.fileutils.internal.GenericFileUtils;

public interface FileUtils {

    boolean save(Context context, String filePath, String content);

    boolean append(Context context, String filePath, String content);

    boolean append(Context context, String filePath, Iterable content);

    boolean compress(Context context, String srcPath, String dstPath);

    boolean empty(Context context, String filePath);

    String getContent(Context context, String filePath);

    boolean copy(Context context, String srcPath, String dstPath);

    boolean copyDir(Context context, String srcPath, String dstPath);

    boolean deleteDir(Context context, String filePath);

    boolean compressFolder(Context context, String srcPath, String dstPath);

    /**
     * Returns a fresh GenericFileUtils on each call.
     */
    static FileUtils createInstance() {
        return new GenericFileUtils();
    }

}
