/*
 * Records which message ids have been read, as a list of strings stored per event in Rx
 * preferences. The event id comes from ConfigurationManager on each call, so reads and writes
 * follow whichever event is configured at that moment. saveOrUpdate and delete read the stored
 * list synchronously, edit it and write it back through saveAll, while getList emits one snapshot
 * and completes.
 */
package com.pelvivio.endurance.spectatorapp.model.data.source.local;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.data.source.DataSource;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.f2prateek.rx.preferences.Preference;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class MessageReadLocalDataSource implements DataSource<String> {

    private static final String KEY_EVENT_READ_MESSAGE_IDS = "key_event_read_message_ids";
    private static MessageReadLocalDataSource sInstance;

    public static MessageReadLocalDataSource getInstance() {
        return getInstance(EventApp.getApplication());
    }

    public synchronized static MessageReadLocalDataSource getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessageReadLocalDataSource(context);
        }
        return sInstance;
    }

    public static void destroyInstance() {
        sInstance = null;
    }

    private MessageReadLocalDataSource(Context context) {
    }

    @Override
    public Observable<List<String>> getList() {
        return getList(ConfigurationManager.loadEventId());
    }

    public Observable<List<String>> getList(String eventId) {
        // first() makes this a one-shot read: later changes to the read ids are not delivered to
        // the subscriber.
        return getReadMessageIdsPref(eventId).asObservable().first();
    }

    @Override
    public void saveAll(List<String> entityList) {
        getReadMessageIdsPref().set(entityList);
    }

    /**
     * No lookup is done: the id is emitted back whether or not it is stored.
     */
    @Override
    public Observable<String> get(String readMessageId) {
        return Observable.just(readMessageId);
    }

    @Override
    public void saveOrUpdate(String readMessageId) {
        // Keeps ids unique. Example: stored [a, b]; saveOrUpdate(b) writes nothing,
        // saveOrUpdate(c) stores [a, b, c].
        List<String> readMessageIdList = getReadMessageIdsPref().get();
        if (readMessageIdList == null)
            return;
        if (!readMessageIdList.contains(readMessageId)) {
            readMessageIdList.add(readMessageId);
            saveAll(readMessageIdList);
        }
    }

    @Override
    public void delete(final String readMessageId) {
        List<String> readMessageIdList = getReadMessageIdsPref().get();
        // remove(Object) drops only the first equal id, and nothing is written when the id was not
        // stored.
        if (readMessageIdList != null && readMessageIdList.remove(readMessageId)) {
            saveAll(readMessageIdList);
        }
    }

    @Override
    public void deleteAll() {
        // Clears read state for the configured event only; lists stored under other event ids keep
        // their ids.
        getReadMessageIdsPref().set(new ArrayList<>());
    }

    private Preference<List<String>> getReadMessageIdsPref() {
        return getReadMessageIdsPref(ConfigurationManager.loadEventId());
    }

    private Preference<List<String>> getReadMessageIdsPref(String eventId) {
        Type messageIdListType = new TypeToken<List<String>>(){}.getType();
        return RxPreferenceUtils.getObject(eventId, KEY_EVENT_READ_MESSAGE_IDS, new ArrayList<>(), messageIdListType);
    }
}
