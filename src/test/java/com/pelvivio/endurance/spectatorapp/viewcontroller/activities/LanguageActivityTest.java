/*
 * Runs the language change from the home menu through to the device registration on the server.
 * Before each test it clears the RxBus singleton, starts a local server and downloads event 1's
 * config. The test opens LanguageActivity from the home's menu, picks the third language, and
 * checks the stored and applied locale. It then starts the register service by hand and reads the
 * last device POST that the server received. The JVM default locale is captured when the test
 * instance is built and restored after each test, because picking a language changes it for the
 * whole process.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.LanguageManager;
import com.pelvivio.endurance.spectatorapp.model.services.LanguageRegisterService;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import eventserver.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    /**
     * Captured once per test instance, before any language is picked; stopServer() puts it back.
     */
    private final Locale mLocale = Locale.getDefault();
    private EventServer mServer;

    @Before
    public void startServer() throws Exception {
        // a new language recreates every activity on the event bus; earlier tests' activities are
        // never destroyed, so the bus starts empty here, as in a fresh process
        Field bus = RxBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Setting the static field to null removes the bus instance that earlier tests' activities
        // were registered on.
        bus.set(null, null);
        mServer = EventServerRule.startDevServer();
        ConfigurationManager.downloadConfigById(1).toBlocking().last();
    }

    @After
    public void stopServer() {
        mServer.stop();
        Locale.setDefault(mLocale);
    }

    @Test
    public void theHomeOffersTheLanguagesAndAPickChangesTheLocaleAndRegistersIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Asserts that the menu item was handled; the next started activity must then be the
        // language screen.
        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_language));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), intent.getComponent().getClassName());

        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        // The list lives in a fragment of the platform FragmentManager and is found through
        // android.R.id.list inside that fragment's view.
        ListView list = languages.getFragmentManager().findFragmentById(R.id.language_container)
                .getView().findViewById(android.R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        // A real row view from the adapter is passed, with position and id 2, which is the German
        // entry.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        // "Deutsch": stored, applied, and the screen closes
        assertEquals("de", LanguageManager.getLanguageCodePref(EventApp.getApplication()).get());
        assertEquals("de", Locale.getDefault().getLanguage());
        assertTrue(languages.isFinishing());

        // the register service it starts sends the server's code of the language with the device
        Intent register = shadowOf(EventApp.getApplication()).getNextStartedService();
        assertEquals(LanguageRegisterService.class.getName(), register.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the service is built here and
        // given one start command with flags 0 and start id 1.
        Robolectric.buildService(LanguageRegisterService.class, register).create().startCommand(0, 1);
        EventServerRule.waitFor(LanguageManager::isLanguageRegistered);
        // The last POST to device is read because earlier registrations may also be in the list.
        // Its JSON carries the server's form de_DE for the picked code de.
        List<String> registrations = mServer.getRequests("POST", "device");
        JsonObject registered = JsonParser.parseString(registrations.get(registrations.size() - 1)).getAsJsonObject();
        assertEquals("de_DE", registered.get("locale").getAsString());
        assertEquals(ConfigurationManager.loadDeviceAppUuid(), registered.get("deviceAppUuid").getAsString());
    }
}
