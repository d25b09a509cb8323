/*
 * Runs ConfigurationManager and ApplicationConfigManager against the server of EventServerRule.
 * One test loads the app config from the server, switches to a server type that gets no answer,
 * and expects the same config again. The other test starts the config check and waits for the
 * setup-complete flag in the common shared preferences.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.model.applicationConfig.ApplicationConfigManager;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {

    @Rule
    public EventServerRule mServer = new EventServerRule();

    @Test
    public void theAppConfigFallsBackToTheStoredOneWhenTheServerFails() {
        // This first load comes from the server, and it is what leaves a stored copy for the load
        // below. 18745 is EventServerRule.DEV_PORT.
        assertEquals("http://127.0.0.1:18745/app/logo.png", ConfigurationManager.loadAppConfig().toBlocking().first().getLogo());

        // INT's host is a placeholder nothing answers on
        ServerConfigureManager.getInstance().saveServerType(ServerConfigureManager.ServerType.INT);

        assertEquals("http://127.0.0.1:18745/app/logo.png", ConfigurationManager.loadAppConfig().toBlocking().first().getLogo());
    }

    @Test
    public void checkingTheConfigResourcesRunsTheConfigSetup() throws Exception {
        ApplicationConfigManager.getInstance().checkConigResources();

        EventServerRule.waitFor(() -> RxPreferenceUtils.getCommonSharedPreferences()
                .getBoolean("key_config_setup_complete", false));
        // EventServerRule.waitFor returns without failing when its 15 seconds run out, so the flag
        // is asserted again here.
        assertTrue(RxPreferenceUtils.getCommonSharedPreferences().getBoolean("key_config_setup_complete", false));
    }
}
