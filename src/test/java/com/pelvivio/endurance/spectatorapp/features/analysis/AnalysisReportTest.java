/*
 * Checks that the app posts usage metrics to the event server's event/metrics endpoint. It also
 * checks that a metric that cannot be sent is kept until a later local check sends it. Each test
 * starts the DEV server and logs in as a spectator. metrics() reads back the request bodies the
 * server recorded for that endpoint, and the assertions parse them as JSON. openEvent reads an
 * event from EventRepository and opens EventSplashActivity with it, and that open is what makes
 * the app post.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.source.EventRepository;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.RoleManager;
import com.pelvivio.endurance.spectatorapp.model.singleapp.EventSplashActivity;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import eventserver.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalysisReportTest {

    private EventServer mServer;

    @Before
    public void startServer() throws Exception {
        // startDevServer retries the bind on the fixed DEV port and selects the DEV server type,
        // so the app's requests reach this server.
        mServer = EventServerRule.startDevServer();
        RoleManager.login(RoleManager.RoleType.Spectator);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private List<String> metrics() {
        return mServer.getRequests("POST", "event/metrics");
    }

    private void openEvent(String id) {
        // get(id) emits the cached event, so the event list must have been loaded before this is
        // called.
        Event event = EventRepository.getInstance().get(id).toBlocking().single();
        Intent intent = new Intent(EventApp.getApplication(), EventSplashActivity.class)
                .putExtra(EventSplashActivity.KEY_EVENT, event);
        Robolectric.buildActivity(EventSplashActivity.class, intent).setup();
    }

    @Test
    public void openingAnEventPostsItsMetricsOncePerRole() throws Exception {
        // Loads the list first so that event "2" is in the repository's cache when openEvent asks
        // for it.
        EventRepository.getInstance().getList().toBlocking().single();
        openEvent("2");
        EventServerRule.waitFor(() -> metrics().size() == 1);
        JsonObject item = JsonParser.parseString(metrics().get(0)).getAsJsonObject();
        assertEquals(2, item.get("eventId").getAsLong());
        assertEquals("100", item.get("module").getAsString());
        assertEquals("10010", item.get("role").getAsString());
        assertEquals(ConfigurationManager.loadDeviceAppUuid(), item.get("deviceAppUuid").getAsString());

        // a spectator's second open is not counted again; the participant's first one is
        openEvent("2");
        RoleManager.login(RoleManager.RoleType.Participant);
        openEvent("2");
        // Suppose the spectator's repeat open had posted. The count would then reach 2 with role
        // "10010" at index 1, and the role assertion below would fail.
        EventServerRule.waitFor(() -> metrics().size() == 2);
        assertEquals("10011", JsonParser.parseString(metrics().get(1)).getAsJsonObject().get("role").getAsString());
    }

    @Test
    public void whatCannotBeSentIsKeptAndSentByTheLocalCheck() throws Exception {
        // a server type whose host has no event server: the three tries fail and the item is kept
        ServerConfigureManager.getInstance().saveServerType(ServerConfigureManager.ServerType.INT);
        AnalysisReport.sharedInstance().reportShareEvent(1, AnalysisReport.SNN.Facebook);
        // The item is kept once the sends have failed, and that shows up as the
        // "key_analysis_item_list" preference being set.
        EventServerRule.waitFor(() -> RxPreferenceUtils.getCommonRxSharedPreferences()
                .getString("key_analysis_item_list").isSet());

        ServerConfigureManager.getInstance().saveServerType(ServerConfigureManager.ServerType.DEV);
        // Back on DEV, the local check sends the kept item. After the send, MetricsCacheManager
        // must hold no events.
        AnalysisReport.sharedInstance().checkLocalReports();
        EventServerRule.waitFor(() -> metrics().size() == 1);
        JsonObject item = JsonParser.parseString(metrics().get(0)).getAsJsonObject();
        assertEquals("facebook", item.get("source").getAsString());
        assertEquals("102", item.get("module").getAsString());
        assertTrue(MetricsCacheManager.getEvents().isEmpty());
    }
}
