/*
 * Caches messages per event in Rx preferences, keyed by the event id that ConfigurationManager
 * holds, so each event keeps its own list. Every read and write looks that id up again at call
 * time, so switching the configured event sends all later calls to a different stored list.
 * saveOrUpdate reads the current snapshot, merges or appends the message, then writes the whole
 * list back through saveAll. get watches the live list and emits a matching message.
 */
package com.pelvivio.endurance.spectatorapp.model.data.source.local;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.MessageDataSource;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxPreferenceUtils;
import com.f2prateek.rx.preferences.Preference;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;

public class MessageLocalDataSource extends MessageDataSource {

    private static final String TAG = "MessageLocalDataSource";

    /**
     * Passed together with the event id to RxPreferenceUtils.getObject for each event's list.
     */
    private static final String KEY_EVENT_MESSAGES = "key_event_messages";
    private static MessageLocalDataSource sInstance;

    public static MessageLocalDataSource getInstance() {
        return getInstance(EventApp.getApplication());
    }

    public synchronized static MessageLocalDataSource getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessageLocalDataSource(context);
        }
        return sInstance;
    }

    public static void destroyInstance() {
        sInstance = null;
    }

    private MessageLocalDataSource(Context context) {
    }

    @Override
    public Observable<List<Message>> getList() {
        return getList(ConfigurationManager.loadEventId());
    }

    /**
     * Lets callers read another event's messages without changing the configured event.
     */
    public Observable<List<Message>> getList(String eventId) {
        return getMessagesPref(eventId).asObservable();
    }

    @Override
    public Observable<Message> get(String messageId) {
        // A null or empty id completes with no item, without reading storage.
        if (TextUtils.isEmpty(messageId))
            return Observable.empty();
        // switchMap re-runs the scan for each list the preference emits, so the stream stays open
        // and emits the message again after each save; a list without it yields nothing until the
        // next list arrives.
        return getList().switchMap((messageList) -> {
            for (Message message : messageList) {
                if (message != null && messageId.equals(message.getId()))
                    return Observable.just(message);
            }
            return Observable.empty();
        });
    }

    @Override
    public void saveOrUpdate(Message message) {
        // Messages whose isEmpty() is true are dropped before storage is touched.
        if (message.isEmpty())
            return;
        // first() takes only the stored snapshot, so the write-back in onNext does not feed a new
        // list into this same chain.
        getList().first().map((messageList) -> {
            if (messageList == null)
                return messageList;
            // 先查找是否存在，存在则 merge 与 覆盖
            int mergeWithIndex = -1;
            for (int index = 0; index < messageList.size(); index++) {
                Message localMessage = messageList.get(index);
                if (localMessage == null)
                    continue;
                String id = localMessage.getId();
                if (TextUtils.isEmpty(id))
                    continue;
                // Each stored entry with the same id is merged into the incoming message and its
                // index recorded; with duplicate ids only the last matching index is replaced.
                if (id.equals(message.getId())) {
                    // match
                    message.merge(localMessage);
                    mergeWithIndex = index;
                }
            }
            // Example: stored [A(id1), B(id2)]; saving id2 merges B into it and replaces index 1,
            // saving id3 appends it, giving three entries.
            if (mergeWithIndex == -1) {
                messageList.add(message);
            } else {
                messageList.set(mergeWithIndex, message);
            }
            return messageList;
        }).subscribe(new Observer<List<Message>>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "saveOrUpdate error", e);
            }

            @Override
            public void onNext(List<Message> messageList) {
                saveAll(messageList);
            }
        });
    }

    @Override
    public void saveAll(List<Message> messageList) {
        getMessagesPref().set(messageList);
    }

    @Override
    public void deleteAll() {
        getMessagesPref().set(new ArrayList<>());
    }

    /**
     * Resolves the preference from the configured event id on every call rather than keeping one
     * Preference.
     */
    private Preference<List<Message>> getMessagesPref() {
        return getMessagesPref(ConfigurationManager.loadEventId());
    }

    private Preference<List<Message>> getMessagesPref(String eventId) {
        // The TypeToken keeps List<Message> so Gson rebuilds Message objects.
        Type messageListType = new TypeToken<List<Message>>(){}.getType();
        return RxPreferenceUtils.getObject(eventId, KEY_EVENT_MESSAGES, new ArrayList<>(), messageListType);
    }
}
