package com.pelvivio.endurance.spectatorapp;

import android.os.Looper;

import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.function.BooleanSupplier;

import eventserver.EventServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in event server with the sample data on the port of the DEV server type, and
 * points the app at it the way a run does: ServerConfigureManager's server type.
 */
public class EventServerRule extends ExternalResource {

    /**
     * Must equal the port of the DEV server type, or the app's requests miss this server.
     */
    public static final int DEV_PORT = 18745;
    /**
     * Relative to the test run's working directory.
     */
    public static final File SAMPLE_DATA = new File("stubs/eventserver/sample-data.json");

    private EventServer mServer;

    /**
     * Starts the server with the sample data on the DEV port and points the app at it. The port is
     * fixed (the DEV server type names it); another test run on this machine may hold it for a
     * while, so binding is retried.
     */
    public static EventServer startDevServer() throws Exception {
        // Up to 301 tries 200 ms apart, about a minute, before the BindException is rethrown.
        for (int tries = 0; ; tries++) {
            try {
                EventServer server = new EventServer(SAMPLE_DATA, DEV_PORT);
                // Saved only once binding succeeds, so a failed start leaves the server type as it
                // was.
                ServerConfigureManager.getInstance().saveServerType(ServerConfigureManager.ServerType.DEV);
                return server;
            } catch (java.net.BindException e) {
                if (tries == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Public, so a test can take the server away and bring it back. */
    @Override
    public void before() throws Throwable {
        mServer = startDevServer();
    }

    public EventServer getServer() {
        return mServer;
    }

    @Override
    public void after() {
        mServer.stop();
        // getServer returns null after this.
        mServer = null;
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 s without failing; the caller's asserts report what did not arrive.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pass runs callbacks posted just as the condition became true; with a condition
        // already true, this pass is all that runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
