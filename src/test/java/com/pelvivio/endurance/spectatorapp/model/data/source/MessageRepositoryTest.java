/*
 * Serves two messages, ids "1" and "2", from an EventServer on the DEV URL's port. Meanwhile the
 * local store already holds id "1" under a different title. getList should fetch only what follows
 * the last stored id, merge it into the store, and return the stored message plus the new one.
 * Once the server is stopped, the same call must be answered from the store alone.
 */
package com.pelvivio.endurance.spectatorapp.model.data.source;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.local.MessageLocalDataSource;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;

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
import java.util.ArrayList;
import java.util.List;

import eventserver.EventServer;

/**
 * Messages: only those after the last stored id are fetched and merged into the store; without
 * the server the stored ones are given.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRepositoryTest {

    private EventServer mServer;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File data = File.createTempFile("events", ".json");
        Files.write(data.toPath(), ("{\"messages\":[{\"id\":\"1\",\"title\":\"Welcome\"},"
                + "{\"id\":\"2\",\"title\":\"Start moved\"}]}").getBytes(StandardCharsets.UTF_8));
        // Uses the port from the DEV URL string, so the repository's requests under the DEV server
        // type reach this server.
        mServer = new EventServer(data, URI.create(context.getString(R.string.event_api_url_dev)).getPort());
        ServerConfigureManager.getInstance().saveServerType(ServerConfigureManager.ServerType.DEV);
        MessageRepository.destroyInstance();
        MessageLocalDataSource.destroyInstance();
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void fetchesAfterTheLastStoredIdIntoTheStore() {
        List<Message> stored = new ArrayList<>();
        stored.add(StorageUtils.getDefaultGson().fromJson("{\"id\":\"1\",\"title\":\"Stored\"}", Message.class));
        MessageLocalDataSource.getInstance().saveAll(stored);

        List<Message> messages = MessageRepository.getInstance().getList().toBlocking().single();
        assertEquals(2, messages.size());
        // Message "1" keeps its stored title "Stored" rather than the server's "Welcome". This
        // shows it was not fetched again.
        assertEquals("Stored", messages.get(0).getTitle());
        assertEquals("Start moved", messages.get(1).getTitle());
        // first() takes the store's first emission, which now holds both messages.
        assertEquals(2, MessageLocalDataSource.getInstance().getList().toBlocking().first().size());

        mServer.stop();
        mServer = null;
        // Nulling the field keeps tearDown from stopping the server again. The count of 2 here can
        // only come from the store.
        assertEquals(2, MessageRepository.getInstance().getList().toBlocking().single().size());
    }
}
