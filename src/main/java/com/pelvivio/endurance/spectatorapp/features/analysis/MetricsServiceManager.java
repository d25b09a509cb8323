/*
 * Lazily builds the Retrofit metrics service and rebuilds it when the configured server type
 * changes, so metrics follow the current API root. The service and the last seen server type are
 * static fields shared by all callers.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

import com.pelvivio.endurance.spectatorapp.model.buildConfigure.ServerConfigureManager;
import com.pelvivio.endurance.spectatorapp.model.internet.RetrofitManager;

import retrofit2.Retrofit;

public class MetricsServiceManager {
    private static IMetricsService sService;
    private static ServerConfigureManager.ServerType sServerType;

    public static IMetricsService getMetricsService() {
        // isServerChanged also records the type. On the first call it is skipped by short-circuit,
        // leaving sServerType null, so the second call reports a change and builds the service
        // once more.
        if (sService == null || isServerChanged()) {
            sService = createService();
        }
        return sService;
    }

    private static IMetricsService createService() {
        Retrofit retrofit = RetrofitManager.createRetrofit(getServiceRoot());
        return retrofit.create(IMetricsService.class);
    }

    private static String getServiceRoot() {
        // The trailing slash lets Retrofit resolve the relative event/metrics path under the API
        // root instead of replacing its last segment.
        return getServerConfigManager().getServerConfigure().getApiRootUrl() + "/";
    }

    private static ServerConfigureManager.ServerType getCurrentServerType() {
        return getServerConfigManager().getServerType();
    }

    private static ServerConfigureManager getServerConfigManager() {
        return ServerConfigureManager.getInstance();
    }

    private static boolean isServerChanged() {
        ServerConfigureManager.ServerType currentServerType = getCurrentServerType();
        // The same type as last time means no change. A null or different last type counts as
        // changed and is stored.
        if (sServerType != null && sServerType.equals(currentServerType)) {
            return false;
        } else {
            sServerType = currentServerType;
            return true;
        }
    }
}
