/*
 * Retrofit description of one Instagram endpoint that fetches recent media for a tag and returns
 * the parsed Result as an RxJava Observable.
 */
package com.pelvivio.endurance.spectatorapp.model.instagram;

import com.pelvivio.endurance.spectatorapp.model.instagram.pojo.Result;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface IInstagramService {

    /**
     * Retrofit requires a base URL ending in '/', which lets the relative tags path resolve under
     * v1.
     */
    String BASE_URL = "https://api.instagram.com/v1/";

    String TAG_NAME = "tagName";
    @GET("tags/{" + TAG_NAME + "}/media/recent")
    Observable<Result> searchTag(@Path(TAG_NAME) String tagName,
                                 @Query("access_token") String accessToken,
                                 @Query("count") int count);
}
