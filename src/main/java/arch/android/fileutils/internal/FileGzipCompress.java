/*
 * Produces compressed archives: gzipCompress writes one file as a gzip stream, while
 * compressFolder builds a zip archive from either a single file or a whole directory tree. For a
 * directory, compressFolder opens the zip stream and zipFolder recurses through it, adding one
 * entry per regular file. All entries go to the same ZipOutputStream, which compressFolder closes
 * at the end.
 */
package arch.android.fileutils.internal;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class FileGzipCompress extends OopsFile {

    private static final String TAG = FileGzipCompress.class.getSimpleName();

    boolean gzipCompress(String srcPath, String dstPath) {

        // Empty or null paths and a missing source give false before any file is opened.
        if(TextUtils.isEmpty(srcPath)){
            return false;
        }

        if(TextUtils.isEmpty(dstPath)){
            return false;
        }

        File src = new File(srcPath);
        if(!src.exists()){
            return false;
        }

        File dst = new File(dstPath);

        FileInputStream fis = null;
        FileOutputStream fos = null;
        GZIPOutputStream gzipOS = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dst);
            gzipOS = new GZIPOutputStream(fos);

            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while((len = fis.read(buffer)) > 0){
                gzipOS.write(buffer, 0, len);
            }

            gzipOS.flush();

            return true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        }finally {
            // The gzip stream is handed to safeClose ahead of fos, the stream it wraps.
            safeClose(gzipOS);
            safeClose(fos);
            safeClose(fis);
        }

        return false;
    }

    boolean compressFolder(String srcFolder, String dstZipFile){
        boolean result = false;
        File file = new File(srcFolder);

        ZipOutputStream zos = null;
        BufferedInputStream origin = null;
        FileOutputStream dest = null;
        FileInputStream fi = null;
        try {
            dest = new FileOutputStream(dstZipFile);
            zos = new ZipOutputStream(new BufferedOutputStream(dest));
            // Entry names are cut from file paths after the parent's length. For srcFolder
            // /sdcard/logs the parent /sdcard has length 7, so /sdcard/logs/a.txt becomes
            // /logs/a.txt, keeping the folder name.
            if (file.isDirectory()) {
                zipFolder(zos, file, file.getParent().length());
            }else{
                int BUFFER = 2048;
                byte data[] = new byte[BUFFER];

                fi = new FileInputStream(srcFolder);
                origin = new BufferedInputStream(fi, BUFFER);

                // A single file becomes one entry named by its last segment; for example,
                // /sdcard/a.txt gives /a.txt.
                ZipEntry entry = new ZipEntry(getLastPathComponent(srcFolder));
                zos.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    zos.write(data, 0, count);
                }

            }
            result = true;
        } catch (Exception e) {
            Log.e("ZipFileHelper", "zipFileAtPath caught exception: " + e.getMessage());
        }finally {
            safeClose(origin);
            safeClose(fi);
            safeClose(zos);
            safeClose(dest);
        }

        return result;
    }

    private void zipFolder(final ZipOutputStream zos, final File folder, final int basePathLen) {
        BufferedInputStream origin = null;
        FileInputStream fi = null;
        // If listFiles returns null, this throws, and the catch in compressFolder turns that into
        // false.
        for (File file : folder.listFiles()) {
            // Only regular files get entries, so an empty subdirectory leaves nothing in the
            // archive.
            if (file.isDirectory()) {
                zipFolder(zos, file, basePathLen);
            } else {
                int BUFFER = 2048;
                byte data[] = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath.substring(basePathLen);
                try {
                    fi = new FileInputStream(unmodifiedFilePath);
                    origin = new BufferedInputStream(fi, BUFFER);
                    ZipEntry entry = new ZipEntry(relativePath);
                    zos.putNextEntry(entry);

                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        zos.write(data, 0, count);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "IOException", e);
                }finally {
                    safeClose(origin);
                    safeClose(fi);
                }
            }
        }
    }

    // keeps the leading "/" of the last segment
    private String getLastPathComponent(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/"));
    }

}
