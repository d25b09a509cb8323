/*
 * Each test writes a two-event list to a temporary file and serves it from an EventServer on the
 * port of the DEV event API URL. It then selects the DEV server type and destroys the repository
 * and local data source singletons. The list must be loaded once through getList before get(id) or
 * the cache can answer.
 */
package com.pelvivio.endurance.spectatorapp.model.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.source.local.EventLocalDataSource;
import com.pelvivio.endurance.spectatorapp.model.event.MultiEventManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import eventserver.EventServer;

/**
 * The event list: the server's list is cached and stands in when the server is gone; get(id)
 * emits the cached event or null; the cache does not land in MultiEventManager's list.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRepositoryTest {

    private EventServer mServer;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File data = File.createTempFile("events", ".json");
        Files.write(data.toPath(), ("{\"events\":[{\"eventId\":9001,\"name\":\"City Run\"},"
                + "{\"eventId\":9002,\"name\":\"Lake Ride\"}]}").getBytes(StandardCharsets.UTF_8));
        // The port is parsed out of the event_api_url_dev string, so the server listens where the
        // DEV server type sends its requests.
        mServer = new EventServer(data, URI.create(context.getString(R.string.event_api_url_dev)).getPort());
        ServerConfigureManager.getInstance().saveServerType(ServerConfigureManager.ServerType.DEV);
        // Both are singletons. Destroying them means this test's calls go through new instances,
        // and no instance from an earlier test is reused.
        EventRepository.destroyInstance();
        EventLocalDataSource.destroyInstance();
    }

    @After
    public void tearDown() {
        // A test may stop the server itself and set the field to null. This check keeps it from
        // being stopped twice.
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void serverListIsCachedAndServesWithoutTheServer() {
        List<Event> remote = EventRepository.getInstance().getList().toBlocking().single();
        assertEquals(2, remote.size());

        mServer.stop();
        mServer = null;
        List<Event> cached = EventRepository.getInstance().getList().toBlocking().single();
        assertEquals(2, cached.size());
        // The cached list keeps the server's order, so index 1 holds the second event of the file.
        assertEquals("Lake Ride", cached.get(1).getName());
        assertNull(MultiEventManager.getEventById(9002));
    }

    @Test
    public void getEmitsTheEventOrNull() {
        EventRepository.getInstance().getList().toBlocking().single();

        assertEquals("City Run", EventRepository.getInstance().get("9001").toBlocking().single().getName());
        // toBlocking().single() fails on an empty stream. These calls pass only because get emits
        // a single null item for an unknown id, in the repository and in the local data source
        // alike.
        assertNull(EventRepository.getInstance().get("42").toBlocking().single());
        assertNull(EventLocalDataSource.getInstance().get("42").toBlocking().single());
    }
}
