/*
 * Wraps the Instagram tag search so each emitted Result is paired with the PageType the caller
 * passed, which lets a subscriber tell an initial load from a refresh or next-page load. Both
 * overloads use the shared service from InstagramServiceManager and request 33 items per call.
 */
package com.pelvivio.endurance.spectatorapp.model.instagram;

import androidx.core.util.Pair;

import com.pelvivio.endurance.spectatorapp.model.instagram.pojo.Result;

import rx.Observable;
import rx.functions.Func1;

public class InstagramManager {

    private static final String ACCESS_TOKEN = "YOUR_INSTAGRAM_ACCESS_TOKEN";
    private static final int ONE_PAGE_CAPACITY = 33;

    public static Observable<Pair<PageType, Result>> searchTag(String tagName) {
        return searchTag(tagName, PageType.Init);
    }

    public static Observable<Pair<PageType, Result>> searchTag(String tagName, final PageType pageType) {
        return InstagramServiceManager.getService()
                .searchTag(tagName, ACCESS_TOKEN, ONE_PAGE_CAPACITY)
                .map(new Func1<Result, Pair<PageType, Result>>() {
                    @Override
                    public Pair<PageType, Result> call(Result result) {
                        // pageType is captured by the anonymous Func1, which is why the parameter
                        // is final.
                        return new Pair<>(pageType, result);
                    }
                });
    }
}
