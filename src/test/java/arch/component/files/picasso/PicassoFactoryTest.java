/*
 * Serves a blank 400 by 200 PNG from a local HttpServer. Checks that PicassoFactory.load hands its
 * callback a bitmap fitted to the requested size, or null when the URL answers 404.
 */
package arch.component.files.picasso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PicassoFactoryTest {

    private final List<Bitmap> mBitmaps = new ArrayList<>();

    private void waitForBitmaps(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, sleeping between rounds so Picasso's own threads can fetch
        // and decode.
        while (mBitmaps.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Picasso batches its results with a delay on the (fake) system clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(count, mBitmaps.size());
    }

    @Test
    public void largeMarkerIconIsFittedToIconSizeAndFailureGivesNull() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
            // Only /icon.png is found; any other path gets 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    png.writeTo(out);
                }
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            PicassoFactory factory = PicassoFactory.create(RuntimeEnvironment.getApplication());

            factory.load(base + "/icon.png", 40, 100, mBitmaps::add);
            waitForBitmaps(1);
            // The 400x200 image comes back 40 wide and 20 high, scaled by 40/400 = 0.1 on both
            // sides, so its aspect ratio holds.
            assertEquals(40, mBitmaps.get(0).getWidth());
            assertEquals(20, mBitmaps.get(0).getHeight());

            factory.load(base + "/missing.png", 40, 100, mBitmaps::add);
            waitForBitmaps(2);
            // A failed load still calls the callback, with null instead of a bitmap.
            assertNull(mBitmaps.get(1));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
