/*
 * Analytics item for a captured photo, carrying its source. Unlike the tile, notification and
 * open-event items, create keeps no preference flag, so every capture yields a new item.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

import com.pelvivio.endurance.spectatorapp.model.internet.Result;

import rx.Observable;

public class AnalysisItemPhotoCaptured extends AnalysisItem {
    private static final String MODULE_PHOTO_TOKEN_EVENT = "101";

    private String source;

    public AnalysisItemPhotoCaptured() {
        setModule(MODULE_PHOTO_TOKEN_EVENT);
    }

    @Override
    Observable<Result<Void>> post() {
        return MetricsServiceManager.getMetricsService().postEvent(this);
    }

    public String getSource() {
        return source;
    }

    public static AnalysisItemPhotoCaptured create(long eventId, String role, String source,
                                                   String deviceAppUuid) {
        AnalysisItemPhotoCaptured item = new AnalysisItemPhotoCaptured();
        item.setDeviceAppUuid(deviceAppUuid);
        item.setRole(role);
        item.setEventId(eventId);
        // source has no setter and is assigned directly. AnalysisReport passes one of the
        // PhotoSource codes.
        item.source = source;
        return item;
    }
}
