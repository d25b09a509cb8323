/*
 * Writes files under a named subdirectory of the app's private files directory, either from a byte
 * array or from an Okio source. In unzip mode the source is first stored under a temporary .zip
 * name built from the current millisecond time, then extracted into the same directory, and any
 * extracted .kml file is renamed to the requested name. A failed write deletes the partial file,
 * and exists and renameFile support callers that check for or move files.
 */
package arch.component.files;

import arch.component.files.unzip.UnzipFile;
import arch.component.files.unzip.UnzipFileResults;
import arch.component.logger.MobileLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

class FileIO {
    private String mPath;
    private String mName;
    private boolean mUnzip;
    /**
     * Set only in unzip mode; for example, a time of 1234 ms gives 1234.zip in the target
     * directory.
     */
    private String mZipFile;

    FileIO(String path, String name) {
        this(path, name, false);
    }

    FileIO(String path, String name, boolean unzip) {
        mPath = path;
        mName = name;
        mUnzip = unzip;

        if (unzip) {
            mZipFile = System.currentTimeMillis() + ".zip";
        }
    }

    boolean save(Source source) {
        if (source == null) {
            return false;
        }

        String fileName;
        if (mUnzip) {
            fileName = mZipFile;
        } else {
            fileName = mName;
        }
        File targetFile = null;
        BufferedSink bufferedSink = null;
        boolean saved = false;
        try {
            targetFile = new File(FileContext.getAppDataDir(mPath), fileName);

            bufferedSink = Okio.buffer(Okio.sink(targetFile));
            bufferedSink.writeAll(source);
            saved = true;
            MobileLog.d(FileIO.class, "saved file " + targetFile);
        } catch (IOException e) {
            MobileLog.e(FileIO.class, "IOException|SaveUrlFile", e);
        } finally {
            if (bufferedSink != null) {
                try {
                    bufferedSink.close();
                } catch (IOException e) {
                    MobileLog.e(FileIO.class, "IOException|CloseBufferedSink", e);
                }
            }
        }

        // Removes a partly written file so that a later exists check does not mistake it for a
        // complete download.
        if (!saved && targetFile != null && targetFile.exists()) {
            targetFile.delete();
        }

        String dirPath = null;
        try {
            dirPath = FileContext.getAppDataDir(mPath).getPath();
        } catch (IOException e) {
            MobileLog.e(FileIO.class, "IOException|GetAppPath", e);
        }

        UnzipFileResults unzipFiles = null;
        if (saved && mUnzip) {
            // Runs only when the archive was fully written, and extracts into the same directory
            // as the archive.
            unzipFiles = UnzipFile.unzip(targetFile, dirPath);
        }

        boolean success = true;
        if (saved && mUnzip) {
            if (unzipFiles != null) {
                for (String file : unzipFiles.getFiles()) {
                    String entryName = file.substring(file.lastIndexOf(File.separator));

                    // The extension match ignores case, so route.KML also counts; each such file
                    // is renamed to dirPath/mName, and any failed rename makes the result false.
                    if (".kml".equalsIgnoreCase(file.substring(file.lastIndexOf(".")))) {
                        success &= renameFile(file, dirPath + File.separator + mName);
                    }
                    MobileLog.d(FileIO.class, "Zip File " + entryName);
                }
            }
            // In unzip mode the result is true only when extraction returned results and every
            // .kml rename succeeded; an archive with no .kml file still yields true.
            return success && unzipFiles != null;
        } else {
            return saved;
        }
    }

    /**
     * Okio.sink on a File replaces any existing contents rather than appending.
     */
    boolean save(byte[] bytes) {
        File outputFile = null;
        boolean saved = false;
        BufferedSink sink = null;
        try {
            outputFile = new File(FileContext.getAppDataDir(mPath), mName);
            sink = Okio.buffer(Okio.sink(outputFile));
            sink.write(bytes);
            sink.flush();
            saved = true;
        } catch (FileNotFoundException e) {
            MobileLog.e(FileIO.class, "FileNotFoundException", e);
        } catch (IOException e) {
            MobileLog.e(FileIO.class, "IOException", e);
        } finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    MobileLog.e(FileIO.class, "IOException|SinkClose", e);
                }
            }
        }

        if (!saved && outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }

        return saved;
    }

    /**
     * Looking up the directory creates it if it is missing; a failure to create it is logged and
     * reported as false.
     */
    boolean exists() {
        try {
            File file = new File(FileContext.getAppDataDir(mPath), mName);
            return file.exists();
        } catch (IOException e) {
            MobileLog.e(FileIO.class, "IOException|Exists", e);
        }

        return false;
    }

    boolean renameFile(String from, String to) {
        File fromFile = new File(from);
        File toFile = new File(to);

        MobileLog.d(FileIO.class, "renameFile from " + fromFile + " to " + toFile);
        if (fromFile.exists()) {
            return fromFile.renameTo(toFile);
        }

        return false;
    }
}
