/*
 * Caches the event list as one Gson-serialised object in the shared Rx preferences, behind a
 * process-wide singleton. saveAll and deleteAll overwrite the whole stored list, and getList
 * streams the stored value, emitting again after each overwrite. get scans a single snapshot of
 * that stream for one event.
 */
package com.pelvivio.endurance.spectatorapp.model.data.source.local;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.data.Event;
import com.pelvivio.endurance.spectatorapp.model.data.source.EventDataSource;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.f2prateek.rx.preferences.Preference;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class EventLocalDataSource extends EventDataSource {
    private static final String TAG = "EventLocalDataSource";
    /**
     * Built once in the constructor; when the key has never been written, reads return the empty
     * ArrayList passed as the default.
     */
    private final Preference<List<Event>> mEventsPref;

    private EventLocalDataSource(Context context) {
        RxSharedPreferences rxSharedPreferences = RxPreferenceUtils.getCommonRxSharedPreferences(context);

        // Event List Cache.
        Type eventListType = new TypeToken<List<Event>>(){}.getType();
        // The TypeToken keeps the generic List<Event> type so the Gson adapter can rebuild Event
        // objects rather than untyped maps.
        mEventsPref = rxSharedPreferences.getObject(KEY_EVENT_LIST, new ArrayList<>(), new RxPreferenceUtils.GsonAdapter<>(eventListType));
    }

    // MultiEventManager keeps its EventDetailEntity list under "key_event_list" in the same
    // preferences, so this cache has its own key.
    private static final String KEY_EVENT_LIST = "key_event_data_list";
    private static EventLocalDataSource sInstance;
    public static EventLocalDataSource getInstance() {
        return getInstance(EventApp.getApplication());
    }
    /**
     * Synchronized so concurrent first calls build only one instance; later calls ignore their
     * context argument and return the existing instance.
     */
    public synchronized static EventLocalDataSource getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventLocalDataSource(context);
        }
        return sInstance;
    }
    /**
     * The next getInstance call builds a fresh instance with a new Preference.
     */
    public static void destroyInstance() {
        sInstance = null;
    }

    @Override
    public Observable<List<Event>> getList() {
        return mEventsPref.asObservable();
    }

    /**
     * first() limits the scan to the current stored list, so the observable completes instead of
     * following later saves.
     */
    @Override
    public Observable<Event> get(String eventId) {
        // Matches on the string form of getEventId(), so a numeric id and its decimal text compare
        // equal; emits null if no cached event matches.
        return getList().first().flatMapIterable((entity) -> entity).filter((event -> {
            return eventId.equals(String.valueOf(event.getEventId()));
        })).firstOrDefault(null);
    }

    @Override
    public void saveAll(List<Event> eventList) {
        // Replaces the stored list wholesale; subscribers of getList receive the new list.
        mEventsPref.set(eventList);
    }

    @Override
    public void deleteAll() {
        // Stores an empty list, so later reads get [] instead of the old events.
        mEventsPref.set(new ArrayList<>());
    }
}
