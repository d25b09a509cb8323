/*
 * Holds one lazily built Retrofit implementation of IEventService. It rebuilds that implementation
 * when the server type reported by ServerConfigureManager differs from the one last recorded, so
 * later API calls go to the newly selected server.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.internet.RetrofitManager;

/**
 * Event service manager to manage all event services.
 */
public class EventServiceManager {
    private static final String TAG = "EventServiceManager";
    private static IEventService sService;
    private static ServerConfigureManager.ServerType sServerType;

    public static IEventService getEventService() {
        if (sService == null || isServerChanged()) {
            sService = createService();
        }

        return sService;
    }

    private static IEventService createService() {
        return RetrofitManager.createRetrofit(getServiceRoot()).create(IEventService.class);
    }

    private static String getServiceRoot() {
        // The trailing slash is added because Retrofit requires its base URL to end in "/".
        return getServerConfigManager().getServerConfigure().getApiRootUrl() + "/";
    }

    private static ServerConfigureManager.ServerType getCurrentServerType() {
        return getServerConfigManager().getServerType();
    }

    private static ServerConfigureManager getServerConfigManager() {
        return ServerConfigureManager.getInstance();
    }

    /**
     * Records the current type as a side effect, so a given change is reported once and later
     * calls return false until the type changes again. A null stored type also counts as changed.
     */
    private static boolean isServerChanged() {
        ServerConfigureManager.ServerType currentServerType = getCurrentServerType();
        if (sServerType != null && sServerType.equals(currentServerType)) {
            return false;
        }
        sServerType = currentServerType;
        return true;
    }
}
