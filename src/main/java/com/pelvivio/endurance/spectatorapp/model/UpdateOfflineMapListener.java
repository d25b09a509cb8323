package com.pelvivio.endurance.spectatorapp.model;

/**
 * Callbacks from OfflineMap.updateOfflineMap, run on the main thread, at most one per update.
 */
public interface UpdateOfflineMapListener {

    /**
     * Fire when offline map is updated.
     */
    void onUpdateComplete();

    /**
     * Fire when failed to update a new map.
     */
    void onUpdateFailed();
}
