/*
 * Analytics item for a click on a customizable tile, made at most once per tile per event. create
 * checks a flag keyed by the tile id in the event's shared preferences and returns null if it is
 * set. Otherwise it sets the flag and builds the item, so repeat clicks on the same tile are never
 * sent.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

import android.content.SharedPreferences;

import com.pelvivio.endurance.spectatorapp.model.internet.Result;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;

import rx.Observable;

public class AnalysisItemTileClick extends AnalysisItem {
    private static final String CUSTOM_TILE_KEY = "custom_tile_id";

    private static final String MODULE_CUSTOMIZE_TILE_CLICK_EVENT = "103";

    private String tileId;

    public AnalysisItemTileClick() {
        setModule(MODULE_CUSTOMIZE_TILE_CLICK_EVENT);
    }

    @Override
    Observable<Result<Void>> post() {
        return MetricsServiceManager.getMetricsService().postEvent(this);
    }

    public String getTileId() {
        return tileId;
    }

    private static boolean isAlradyPostThisCustomTile(String eventId, String tileId) {
        SharedPreferences sp = RxPreferenceUtils.getEventSharedPreferences(eventId);
        // The key has no separator between the prefix and the tile id; for example, tile id 7
        // gives custom_tile_id7.
        return sp.getBoolean(CUSTOM_TILE_KEY + tileId, false);
    }

    private static void setAlreadyPostCustomTile(String eventId, String tileId) {
        SharedPreferences sp = RxPreferenceUtils.getEventSharedPreferences(eventId);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CUSTOM_TILE_KEY + tileId, true);
        // commit writes synchronously, so the flag is stored before create returns the item.
        editor.commit();
    }

    static AnalysisItemTileClick create(long eventId, String role, String deviceAppUuid, String
            tileId) {
        String eventIdString = Long.toString(eventId);
        if (isAlradyPostThisCustomTile(eventIdString, tileId)) {
            // A repeat yields null; reportCustomizeTileClick checks for it and sends nothing.
            return null;
        }
        // Marked before the send, so a tile counts as reported even when its send fails and it
        // goes to the cache.
        setAlreadyPostCustomTile(eventIdString, tileId);
        AnalysisItemTileClick item = new AnalysisItemTileClick();
        item.setDeviceAppUuid(deviceAppUuid);
        item.setRole(role);
        item.setEventId(eventId);
        item.tileId = tileId;
        return item;
    }
}
