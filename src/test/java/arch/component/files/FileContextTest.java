/*
 * Tests FileContext downloads against a JDK HttpServer on a free local port. The server serves
 * bodies from mBodies by request path, answers 404 for anything else and records every requested
 * path. save wraps FileContext.save in a blocking call that pumps the main looper until one
 * callback arrives, so each test reads its callbacks in order. The cases covered are unpacking a
 * zipped course, storing a plain file, reporting an existing file without a new request, and
 * reporting failure for a 404 or a body that is not a zip.
 */
package arch.component.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileContextTest {

    private static final String KML = "<kml><Document><name>Course</name></Document></kml>";

    private HttpServer mServer;
    private String mBaseUrl;
    private final Map<String, byte[]> mBodies = new HashMap<>();
    private final List<String> mRequests = new ArrayList<>();
    private final List<String> mCallbacks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for mBaseUrl.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The handler runs on the server's threads, so the list is locked while adding.
            synchronized (mRequests) {
                mRequests.add(path);
            }
            byte[] body = mBodies.get(path);
            // A length of -1 sends the headers with no body, which the 404 case needs.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        // FileContext is initialised with the application before any test calls save or getFile.
        FileContext.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private void save(String name, String urlPath, boolean zip) throws InterruptedException {
        // Remembers the callback count so the wait below ends when exactly one more arrives.
        int count = mCallbacks.size();
        FileContext.save("courses", name, mBaseUrl + urlPath, zip,
                (downloaded, url, path, fileName, isZip) -> {
                    // Callbacks must arrive on the main looper. The recorded string holds the
                    // success flag, the URL path, folder/name and the zip flag.
                    assertSame(Looper.getMainLooper(), Looper.myLooper());
                    mCallbacks.add(downloaded + " " + url.substring(mBaseUrl.length()) + " " + path
                            + "/" + fileName + " " + isZip);
                });
        long end = System.currentTimeMillis() + 10000;
        while (mCallbacks.size() == count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // The callback is posted to the main looper, which Robolectric runs only when idled,
            // so the loop sleeps and idles for up to 10 seconds.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(mCallbacks.toString(), count + 1, mCallbacks.size());
    }

    private static byte[] kmz() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(KML.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("images/start.png"));
            zip.write(new byte[]{1, 2, 3});
        }
        return bytes.toByteArray();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadsUnzipsKmzThenReportsExistingFileWithoutRequest() throws Exception {
        mBodies.put("/course.kmz", kmz());
        mBodies.put("/plain.kml", KML.getBytes(StandardCharsets.UTF_8));

        save("course.kml", "/course.kmz", true);
        assertEquals("true /course.kmz courses/course.kml true", mCallbacks.get(0));
        assertEquals(KML, read(FileContext.getFile("courses", "course.kml")));
        // The archive's kml is stored under the requested name, while its other entries keep their
        // relative paths inside the folder.
        assertTrue(FileContext.getFile("courses", "images/start.png").exists());

        // the queue stopped after its only url succeeded; the next download starts it again
        save("plain.kml", "/plain.kml", false);
        assertEquals("true /plain.kml courses/plain.kml false", mCallbacks.get(1));
        assertEquals(KML, read(FileContext.getFile("courses", "plain.kml")));

        save("course.kml", "/course.kmz", true);
        assertEquals("true /course.kmz courses/course.kml true", mCallbacks.get(2));
        // Three saves made only two requests: the third found course.kml already in place and
        // reported success without downloading.
        assertEquals(2, mRequests.size());
    }

    @Test
    public void missingUrlAndNonZipReportFailureWithTheTask() throws Exception {
        save("gone.kml", "/gone.kml", false);
        assertEquals("false /gone.kml courses/gone.kml false", mCallbacks.get(0));
        assertFalse(FileContext.getFile("courses", "gone.kml").exists());

        mBodies.put("/broken.kmz", KML.getBytes(StandardCharsets.UTF_8));
        save("broken.kml", "/broken.kmz", true);
        // A kmz body that is not a zip fails and leaves no file under the requested name.
        assertEquals("false /broken.kmz courses/broken.kml true", mCallbacks.get(1));
        assertFalse(FileContext.getFile("courses", "broken.kml").exists());
    }
}
