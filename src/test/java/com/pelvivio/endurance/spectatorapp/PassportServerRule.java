package com.pelvivio.endurance.spectatorapp;

import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigure;
import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.event.ActivePassportManager;
import com.pelvivio.passport.ActivePassport;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.junit.rules.ExternalResource;

import standin.passport.PassportServer;

/**
 * Starts the stand-in passport server with the app's passport credentials and points the app's
 * passport client (ActivePassportManager) at it, on a fresh request queue.
 */
public class PassportServerRule extends ExternalResource {
    public PassportServer server;
    private RequestQueue mQueue;

    @Override
    protected void before() throws Throwable {
        ServerConfigure config = ServerConfigureManager.getInstance().getServerConfigure();
        // Initialized before the client is built below.
        ActivePassportManager.initActivePassport(EventApp.getApplication());
        // The client keeps its queue and environment statically: renew both for this test.
        mQueue = Volley.newRequestQueue(EventApp.getApplication());
        // Built only for its effect on the client's static state; the instance is not kept.
        new ActivePassport(mQueue, config.getActivePassportEnv(), config.getActivePassportAppId(),
                config.getActivePassportAppSecret(), config.getActivePassportRedirectUrl(), true);
        server = new PassportServer(config.getActivePassportAppId(), config.getActivePassportAppSecret(),
                config.getActivePassportRedirectUrl());
        // Installed after the client exists, with the same id, secret and redirect URL it uses.
        server.install();
    }

    @Override
    protected void after() {
        // Stops the queue created for this test so its threads end with it.
        mQueue.stop();
        server.stop();
    }
}
