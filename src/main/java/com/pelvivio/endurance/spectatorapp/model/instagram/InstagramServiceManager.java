/*
 * Lazily creates one IInstagramService on the first getService call and returns that same instance
 * afterwards, built by RetrofitManager against the Instagram base URL.
 */
package com.pelvivio.endurance.spectatorapp.model.instagram;

import com.pelvivio.endurance.spectatorapp.model.internet.RetrofitManager;

public class InstagramServiceManager {

    private static IInstagramService sService;

    public static IInstagramService getService() {
        if (sService == null) {
            sService = createService();
        }
        return sService;
    }

    private static IInstagramService createService() {
        return RetrofitManager.createRetrofit(IInstagramService.BASE_URL)
                .create(IInstagramService.class);
    }
}
