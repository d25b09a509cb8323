package com.pelvivio.endurance.spectatorapp.model.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;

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
import java.util.Collections;
import java.util.List;

import eventserver.EventServer;
import tile.virtualrun.VirtualRunTile;
import tile.virtualrun.service.ISubmitService;
import tile.virtualrun.service.RaceResults;

/**
 * Job 4's submit leg: the tile's submit service (EventApp registers VRSubmitService) posts the
 * run to event/{id}/results on the event server; a refusal reaches the tile as its error.
 */
@RunWith(RobolectricTestRunner.class)
public class VRSubmitServiceTest {

    private EventServer mServer;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File data = File.createTempFile("events", ".json");
        Files.write(data.toPath(), "{\"events\":[]}".getBytes(StandardCharsets.UTF_8));
        mServer = new EventServer(data, URI.create(context.getString(R.string.event_api_url_dev)).getPort());
        ServerConfigureManager.getInstance().saveServerType(ServerConfigureManager.ServerType.DEV);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void submitReachesTheServerAndItsRefusalIsTheError() throws Exception {
        ISubmitService service = VirtualRunTile.getSubmitService();
        assertTrue(service instanceof VRSubmitService);

        Answer submitted = submit(service, Collections.singletonList(new RaceResults(10d, 1800000L, "42")));
        assertEquals(Boolean.TRUE, submitted.success);
        assertNull(submitted.error);

        Answer refused = submit(service, Collections.emptyList());
        assertNull(refused.success);
        assertEquals("no results to submit", refused.error);
    }

    private static Answer submit(ISubmitService service, List<RaceResults> results) throws InterruptedException {
        Answer answer = new Answer();
        service.submitResults(7, results, answer);
        for (int i = 0; i < 500 && !answer.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer from the submit service", answer.done);
        return answer;
    }

    private static class Answer implements ISubmitService.Callback {
        volatile boolean done;
        Boolean success;
        String error;

        @Override
        public void onCallback(boolean success) {
            this.success = success;
            done = true;
        }

        @Override
        public void onCallbackError(String error) {
            this.error = error;
            done = true;
        }
    }
}
