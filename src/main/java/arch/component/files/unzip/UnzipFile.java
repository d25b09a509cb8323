package arch.component.files.unzip;

import arch.component.logger.MobileLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okio.BufferedSink;
import okio.Okio;

/**
 * Extracts a zip archive (e.g. a KMZ) into a directory.
 */
public class UnzipFile {

    /**
     * Returns the extracted files' absolute paths, or null when the archive cannot be read or
     * written out, or an entry would land outside dirPath.
     */
    public static UnzipFileResults unzip(File zipFile, String dirPath) {
        if (zipFile == null || dirPath == null) {
            return null;
        }
        List<String> files = new ArrayList<>();
        ZipInputStream zis = null;
        try {
            File dir = new File(dirPath).getCanonicalFile();
            zis = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(dir, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(dir.getPath() + File.separator)) {
                    throw new IOException("Entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("Cannot mkdirs " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot mkdirs " + parent);
                }
                BufferedSink sink = Okio.buffer(Okio.sink(target));
                try {
                    sink.writeAll(Okio.source(zis));
                } finally {
                    sink.close();
                }
                files.add(target.getAbsolutePath());
            }
        } catch (IOException e) {
            MobileLog.e(UnzipFile.class, "IOException|Unzip " + zipFile, e);
            return null;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    MobileLog.e(UnzipFile.class, "IOException|CloseZip", e);
                }
            }
        }
        return new UnzipFileResults(files);
    }
}
