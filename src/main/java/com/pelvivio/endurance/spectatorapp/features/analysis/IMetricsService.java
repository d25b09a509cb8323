/*
 * Retrofit API for the metrics endpoint. Each item type is POSTed as the JSON body to the same
 * path, with one overload per concrete class. Each item's post() therefore picks the overload for
 * its own type at compile time.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

import com.pelvivio.endurance.spectatorapp.model.internet.Result;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IMetricsService {

    /**
     * A relative path, resolved against the root URL that MetricsServiceManager builds with a
     * trailing slash.
     */
    String PATH = "event/metrics";

    @POST(PATH)
    Observable<Result<Void>> postEvent(@Body AnalysisItemOpenEvent openEvent);

    @POST(PATH)
    Observable<Result<Void>> postEvent(@Body AnalysisItemPhotoCaptured photoEvent);

    @POST(PATH)
    Observable<Result<Void>> postEvent(@Body AnalysisItemShareEvent shareEvent);

    @POST(PATH)
    Observable<Result<Void>> postEvent(@Body AnalysisItemTileClick customTileClickEvent);

    @POST(PATH)
    Observable<Result<Void>> postEvent(@Body AnalysisItemNotificationClick
                                               analysisItemNotificationClick);
}
