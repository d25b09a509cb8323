/*
 * Implements FileUtils by creating a new helper object for each call and returning its result
 * directly, so no state is kept between calls.
 */
package arch.android.fileutils.internal;

import android.content.Context;

import arch.android.fileutils.FileUtils;

public class GenericFileUtils implements FileUtils{
    @Override
    public boolean save(Context context, String filePath, String content) {
        return new FileSave().save(filePath, content);
    }

    @Override
    public boolean append(Context context, String filePath, String content) {
        return new FileAppend().append(filePath, content);
    }

    @Override
    public boolean append(Context context, String filePath, Iterable content) {
        return new FileAppend().append(filePath, content);
    }

    @Override
    public boolean compress(Context context, String srcPath, String dstPath) {
        // Gzips one file; compressFolder below builds a zip archive instead.
        return new FileGzipCompress().gzipCompress(srcPath, dstPath);
    }

    @Override
    public boolean empty(Context context, String filePath) {
        // Reports true for a path that does not exist.
        return new FileEmpty().empty(filePath);
    }

    @Override
    public String getContent(Context context, String filePath) {
        return new FileContent().getContent(filePath);
    }

    @Override
    public boolean copy(Context context, String srcPath, String dstPath) {
        return new FileCopy().copy(srcPath, dstPath);
    }

    @Override
    public boolean copyDir(Context context, String srcPath, String dstPath) {
        // Copies nested children to matching paths under dstPath, joined with File.separator.
        return new Dir().copy(srcPath, dstPath);
    }

    @Override
    public boolean deleteDir(Context context, String filePath) {
        // Once any delete fails, the remaining entries and the directory itself are left in place,
        // and false is returned.
        return new Dir().delete(filePath);
    }

    @Override
    public boolean compressFolder(Context context, String srcPath, String dstPath) {
        return new FileGzipCompress().compressFolder(srcPath, dstPath);
    }

}
