/*
 * Keeps analytics items that could not be sent in a common shared preference, as a Gson list of
 * pairs holding each item's JSON and its class name. saveEvent appends one item. getEvents
 * rebuilds each item, drops entries it cannot rebuild, and clears the stored list. Both methods
 * are static synchronized, so an append cannot interleave with a drain.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

import android.util.Pair;

import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.f2prateek.rx.preferences.Preference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;

public class MetricsCacheManager {
    private static final String KEY_ANALYSIS_ITEM_LIST = "key_analysis_item_list";

    /**
     * The default is an empty list, so a missing key reads as no items rather than null.
     */
    private static Preference<List<Pair<String, String>>> getEventsPreference() {
        return RxPreferenceUtils.getCommonRxSharedPreferences().getObject(KEY_ANALYSIS_ITEM_LIST,
                new ArrayList<Pair<String, String>>(),
                new RxPreferenceUtils.GsonAdapter<List<Pair<String, String>>>(new
                        TypeToken<List<Pair<String, String>>>() {
                        }.getType()));
    }

    public static synchronized void saveEvent(AnalysisItem item) {
        Preference<List<Pair<String, String>>> events = getEventsPreference();
        Gson gson = new Gson();
        String objectString = gson.toJson(item);
        // Read-modify-write of the whole list; synchronization stops two saves from dropping each
        // other's entry.
        List<Pair<String, String>> value = events.get();
        // The class name is stored because the list mixes subclasses, and Gson needs the concrete
        // type to restore fields such as tileId or source.
        value.add(new Pair<>(objectString, item.getClass().getName()));
        events.set(value);
    }

    public static synchronized List<AnalysisItem> getEvents() {
        final Preference<List<Pair<String, String>>> events = getEventsPreference();
        List<AnalysisItem> items = Observable.from(events.get())
                .map(new Func1<Pair<String, String>, AnalysisItem>() {
                    @Override
                    public AnalysisItem call(Pair<String, String> pair) {
                        Gson gson = new Gson();
                        Object object;
                        try {
                            // Class.forName turns the stored name back into a class, such as
                            // AnalysisItemTileClick. A name that no longer resolves gives null,
                            // and the entry is dropped.
                            object = gson.fromJson(pair.first, Class.forName(pair.second));
                        } catch (ClassNotFoundException e) {
                            return null;
                        }
                        // Any object that is not an AnalysisItem is discarded rather than cast.
                        if (object instanceof AnalysisItem) {
                            return (AnalysisItem) object;
                        }
                        return null;
                    }
                })
                .filter(new Func1<AnalysisItem, Boolean>() {
                    @Override
                    public Boolean call(AnalysisItem analysisItem) {
                        // Removes the null placeholders left by the map step.
                        return analysisItem != null;
                    }
                })
                .toList()
                .onErrorReturn(new Func1<Throwable, List<AnalysisItem>>() {
                    @Override
                    public List<AnalysisItem> call(Throwable throwable) {
                        return null;
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // The stored list is cleared once it has been read, so each cached item is
                        // handed out once.
                        events.delete();
                    }
                })
                .toBlocking()
                .single();
        return items;
    }
}
