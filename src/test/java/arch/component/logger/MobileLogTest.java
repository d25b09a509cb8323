/*
 * Checks the logger that MobileLog.init sets up with the false flag, which the test treats as a
 * release build, and a small file config. Each message is appended to a log file under the app's
 * files dir. An error whose throwable brings a stack trace pushes that file past its threshold, so
 * it is gzipped into an archive beside it and emptied. Only warnings and above also reach logcat.
 * File writes are not assumed to be finished when a log call returns, so the helpers poll the
 * disk. The planted Timber trees are uprooted before and after the test so other tests' trees
 * cannot add output.
 */
package arch.component.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPInputStream;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileLogTest {

    /**
     * A 1000 byte threshold lets the single debug line stay under the limit, while the error and
     * its stack trace push the file past it.
     */
    private static class SmallConfig implements LoggerFileConfig {
        @Override
        public long getMaxThresholdLogFileSize() {
            return 1000;
        }

        @Override
        public int getMemoryLoggerSize() {
            return 1;
        }
    }

    @After
    public void tearDown() {
        // Removes the trees MobileLog.init planted so they do not log for the tests that run after
        // this one.
        Timber.uprootAll();
    }

    /**
     * Re-reads the whole file every 20 ms for up to 10 s and returns as soon as it holds the text.
     * A file that does not exist yet counts as empty. On timeout it fails with the last content
     * seen, so the message shows what was actually written.
     */
    private static String waitForContent(File file, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        String content = "";
        while (System.currentTimeMillis() < end) {
            content = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
            if (content.contains(text)) {
                return content;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("'" + text + "' not in " + file + ": " + content);
    }

    /**
     * Decompresses a whole archive into memory and decodes it as UTF-8. read returns -1 at the end
     * of the stream, which ends the loop.
     */
    private static String gunzip(File file) throws IOException {
        try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        }
    }

    @Test
    public void releaseLogGoesToLogcatFromWarnAndToFileWithThrowableThenRotates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Timber.uprootAll(); // trees planted by earlier tests' apps
        MobileLog.init(app, "Event App", false, new SmallConfig());
        // Expects the app name "Event App" to give the lower-case, underscored file
        // logs/event_app.log under the files dir.
        File log = new File(app.getFilesDir(), "logs/event_app.log");

        MobileLog.d(MobileLogTest.class, "debug line");
        String content = waitForContent(log, "debug line");
        // The file line carries the "P3/" prefix followed by the full name of the class passed to
        // MobileLog.
        assertTrue(content, content.contains("P3/" + MobileLogTest.class.getName()));

        // the (Class, String, Throwable) form used across the tree keeps its throwable; Timber adds
        // its stack trace, so the file passes 1000 bytes and is gzipped beside it and emptied
        MobileLog.e(MobileLogTest.class, "download failed", new IllegalStateException("boom"));
        // Polls for up to 10 s until there is exactly one .gz file and the live log is empty
        // again. Both conditions are checked because writing the archive and truncating the log
        // are separate steps.
        long end = System.currentTimeMillis() + 10000;
        File[] archives = null;
        while (System.currentTimeMillis() < end) {
            archives = log.getParentFile().listFiles((dir, name) -> name.endsWith(".gz"));
            if (archives != null && archives.length == 1 && log.length() == 0) {
                break;
            }
            Thread.sleep(20);
        }
        assertNotNull(archives);
        assertEquals(1, archives.length);
        // The archive name keeps the log's base name, followed by a suffix.
        assertTrue(archives[0].getName().startsWith("event_app_"));
        assertEquals(0, log.length());
        String archived = gunzip(archives[0]);
        // Both lines land in the archive because they were written before the rotation. The
        // throwable's toString line follows the message after a newline.
        assertTrue(archived, archived.contains("debug line")
                && archived.contains("download failed\njava.lang.IllegalStateException: boom"));

        // release tree: only warnings and up reach logcat
        List<ShadowLog.LogItem> logcat = ShadowLog.getLogsForTag(MobileLogTest.class.getName());
        // The debug line is below the warn level, so the error is the only logcat entry for this
        // tag.
        assertEquals(1, logcat.size());
        assertEquals(Log.ERROR, logcat.get(0).type);
        assertTrue(logcat.get(0).msg.startsWith("download failed"));
    }
}
