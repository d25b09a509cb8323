package com.pelvivio.endurance.spectatorapp;

import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;

import java.net.BindException;

import eventserver.EventServer;

/**
 * Starts the stand-in event server with the sample data on the DEV port, as EventServerRule does,
 * and hands it to the test so it can read what the app sent. Other test runs on this machine use
 * the same port, so a busy port is waited for.
 */
public final class DevEventServer {

    private DevEventServer() {
    }

    public static EventServer start() throws Exception {
        for (int i = 0; ; i++) {
            try {
                EventServer server = new EventServer(EventServerRule.SAMPLE_DATA, EventServerRule.DEV_PORT);
                ServerConfigureManager.getInstance().saveServerType(ServerConfigureManager.ServerType.DEV);
                return server;
            } catch (BindException e) {
                if (i > 1200) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
