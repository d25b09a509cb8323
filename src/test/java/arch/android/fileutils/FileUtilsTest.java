/*
 * Runs FileUtils against the Robolectric app's files directory. One test walks a log file through
 * save, append, gzip, empty, folder copy, zip and recursive delete, checking the content on disk
 * after each step. The other pins the boolean or null results for missing, empty or unwritable
 * paths.
 */
package arch.android.fileutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * Reads the stream to its end in 256-byte chunks and decodes the bytes as UTF-8; it checks
     * decompressed content.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void saveAppendGzipEmptyCopyZipAndDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileUtils files = FileUtils.createInstance();
        File dir = new File(app.getFilesDir(), "logs");
        assertTrue(dir.mkdirs());
        String log = new File(dir, "a.log").getPath();

        assertTrue(files.save(app, log, "first"));
        assertTrue(files.append(app, log, "second"));
        // A list is appended one element per line, with the number 4 in its text form, as the next
        // assertion shows.
        assertTrue(files.append(app, log, Arrays.asList("third", 4)));
        // Every saved or appended entry ends with a newline.
        assertEquals("first\nsecond\nthird\n4\n", files.getContent(app, log));
        // save replaces the whole content rather than adding to it.
        assertTrue(files.save(app, log, "again"));
        assertEquals("again\n", files.getContent(app, log));

        String gz = new File(dir, "a.gz").getPath();
        assertTrue(files.compress(app, log, gz));
        try (InputStream in = new GZIPInputStream(new FileInputStream(gz))) {
            assertEquals("again\n", read(in));
        }
        // empty truncates the file but keeps it, so its content reads as an empty string rather
        // than null.
        assertTrue(files.empty(app, log));
        assertEquals("", files.getContent(app, log));

        String copy = new File(app.getFilesDir(), "export/logs").getPath();
        // The target's parent folder export does not exist beforehand; copyDir still succeeds and
        // copies both files.
        assertTrue(files.copyDir(app, dir.getPath(), copy));
        assertTrue(new File(copy, "a.gz").exists());
        assertTrue(new File(copy, "a.log").exists());

        String zip = new File(app.getFilesDir(), "logs.zip").getPath();
        assertTrue(files.compressFolder(app, dir.getPath(), zip));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            int count = 0;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names start with a slash and the source folder name, so the zip keeps the
                // logs folder as its root.
                assertTrue(entry.getName(), entry.getName().startsWith("/logs/a."));
                count++;
            }
            assertEquals(2, count);
        }

        assertTrue(files.deleteDir(app, dir.getPath()));
        assertFalse(dir.exists());
        // a folder whose subfolder holds files goes with them
        File export = new File(app.getFilesDir(), "export");
        assertTrue(files.deleteDir(app, export.getPath()));
        assertFalse(export.exists());
    }

    @Test
    public void missingOrEmptySourcesFail() {
        Application app = RuntimeEnvironment.getApplication();
        FileUtils files = FileUtils.createInstance();
        String missing = new File(app.getFilesDir(), "missing.log").getPath();

        // A missing file reads as null, yet emptying it still counts as success.
        assertNull(files.getContent(app, missing));
        assertFalse(files.compress(app, missing, missing + ".gz"));
        assertTrue(files.empty(app, missing));
        assertFalse(files.deleteDir(app, missing));
        assertFalse(files.save(app, "", "x"));
        // With its parent folders absent, append returns false.
        assertFalse(files.append(app, new File(app.getFilesDir(), "no/dir/a.log").getPath(), "x"));

        File emptyDir = new File(app.getFilesDir(), "empty");
        assertTrue(emptyDir.mkdirs());
        // Copying a folder that holds no files returns false.
        assertFalse(files.copyDir(app, emptyDir.getPath(), new File(app.getFilesDir(), "copy").getPath()));
    }
}
