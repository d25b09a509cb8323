/*
 * Tests that starting ParticipantSyncService brings the stored favourites in step with the server.
 * Adding 505 and syncing, then adding 506 without syncing, leaves storage one id behind the
 * server. The service start must close that gap. Event 1's configuration is downloaded before each
 * test.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.ParticipantManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParticipantSyncServiceTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    @Before
    public void downloadEventConfig() {
        // last() blocks until the whole download stream ends.
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
    }

    @Test
    public void aStartBringsTheStoredFavouritesInStepWithTheServer() throws Exception {
        // the server follows 505 and 506 for this device; the stored list still has 505 only
        ParticipantManager.addFavoriteParticipants(EventApp.getApplication(), "505").toBlocking().last();
        ParticipantManager.syncFavoriteParticipants().toBlocking().last();
        // Added after the sync, so only the server knows 506, as the assert below shows.
        ParticipantManager.addFavoriteParticipants(EventApp.getApplication(), "506").toBlocking().last();
        assertEquals(Arrays.asList("505"), ParticipantManager.getFavorParticipantIds());

        // startCommand(0, 1) runs onStartCommand with no flags and start id 1; the sync is
        // asynchronous, so the test polls for two ids.
        Robolectric.buildService(ParticipantSyncService.class).create().startCommand(0, 1);
        EventServerRule.waitFor(() -> ParticipantManager.getFavorParticipantIds().size() == 2);
        assertEquals(Arrays.asList("505", "506"), ParticipantManager.getFavorParticipantIds());
    }
}
