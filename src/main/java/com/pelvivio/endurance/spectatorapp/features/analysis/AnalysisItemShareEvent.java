/*
 * Analytics item for a share action, carrying the share target in source. create always builds a
 * new item with no once-only check.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

import com.pelvivio.endurance.spectatorapp.model.internet.Result;

import rx.Observable;

public class AnalysisItemShareEvent extends AnalysisItem {
    private static final String MODULE_PHOTO_SHARE_EVENT = "102";

    private String source;

    public AnalysisItemShareEvent() {
        setModule(MODULE_PHOTO_SHARE_EVENT);
    }

    @Override
    Observable<Result<Void>> post() {
        return MetricsServiceManager.getMetricsService().postEvent(this);
    }

    public String getSource() {
        return source;
    }

    /**
     * Parameter order differs from AnalysisItemPhotoCaptured.create, which takes source before the
     * device UUID. Both are Strings, so a swap would still compile.
     */
    static AnalysisItemShareEvent create(long eventId, String role, String deviceAppUuid, String
            source) {
        AnalysisItemShareEvent item = new AnalysisItemShareEvent();
        item.setDeviceAppUuid(deviceAppUuid);
        item.setRole(role);
        item.setEventId(eventId);
        // source holds the media name AnalysisReport passes, such as facebook or twitter from SNN.
        item.source = source;
        return item;
    }
}
