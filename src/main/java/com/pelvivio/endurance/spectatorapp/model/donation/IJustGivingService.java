/*
 * Declares the Retrofit endpoint that fetches one JustGiving fundraising page, plus the base
 * addresses for the live and sandbox API and donation pages that JustGivingServiceManager combines
 * with it.
 */
package com.pelvivio.endurance.spectatorapp.model.donation;

import com.pelvivio.endurance.spectatorapp.model.pojo.JustGivingFundraisingEntity;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

public interface IJustGivingService {
    String TEST_APP_ID = "YOUR_JUSTGIVING_APP_ID"; // for debug use
    String TEST_PAGE_ID = "3815889";

    String APP_ID = "appId";
    String PAGE_ID = "pageId";

    String BASE_URL = "https://api.justgiving.com/";
    String DONATE_BASE_URL = "https://www.justgiving.com/";

    String SANDBOX_BASE_URL = "https://api.sandbox.justgiving.com/";
    String SANDBOX_DONATE_BASE_URL = "https://v3-sandbox.justgiving.com/";
    String PATH_APPEND = "{appId}/v1/fundraising/pagebyid/{pageId}";

    @GET(PATH_APPEND)
    @Headers("Content-Type: application/json")
    Observable<JustGivingFundraisingEntity> getFundraisingDetailsbyPageId(@Path(APP_ID) String appId,
                                                                          @Path(PAGE_ID) String pageId);

}
