/*
 * Builds the current event's message list in four steps: read the stored messages, ask
 * EventService for those after the highest stored numeric id, save each one through the local
 * source, then read the stored list again. A single message is looked up in the store and fetched
 * from the remote source only when it is missing. All writes go to the local source.
 */
package com.pelvivio.endurance.spectatorapp.model.data.source;

import android.text.TextUtils;

import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.local.MessageLocalDataSource;
import com.pelvivio.endurance.spectatorapp.model.data.source.remote.MessageRemoteDataSource;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;

import java.util.List;

import arch.component.logger.MobileLog;
import rx.Observable;

/**
 * The current event's messages: the stored ones, with those the server has after the last stored
 * id merged in and stored (a message already stored keeps what the new copy lacks). Without the
 * server the stored list is given as it is.
 */
public class MessageRepository extends MessageDataSource {

    private static MessageRepository sInstance;

    private final MessageDataSource mRemoteDataSource;
    /**
     * Typed as the concrete local source because getList(eventId), which the base type lacks, is
     * needed.
     */
    private final MessageLocalDataSource mLocalDataSource;

    public static synchronized MessageRepository getInstance() {
        if (sInstance == null) {
            sInstance = new MessageRepository(MessageRemoteDataSource.getInstance(),
                    MessageLocalDataSource.getInstance());
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        sInstance = null;
    }

    public MessageRepository(MessageDataSource remoteDataSource, MessageLocalDataSource localDataSource) {
        mRemoteDataSource = remoteDataSource;
        mLocalDataSource = localDataSource;
    }

    @Override
    public Observable<List<Message>> getList() {
        // Read once per call so both local reads and the server request use the same event id.
        final String eventId = ConfigurationManager.loadEventId();
        return mLocalDataSource.getList(eventId).first()
                .flatMap(localMessages -> EventService.loadMessages(eventId, getLastId(localMessages))
                        .flatMap(newMessages -> {
                            // Saved before the re-read, so the list emitted is what the store now
                            // holds, old and new messages together.
                            for (Message message : newMessages) {
                                mLocalDataSource.saveOrUpdate(message);
                            }
                            return mLocalDataSource.getList(eventId).first();
                        })
                        .onErrorResumeNext(e -> {
                            MobileLog.w(MessageRepository.class, e, "messages from the server failed, using the stored ones");
                            return Observable.just(localMessages);
                        }));
    }

    /**
     * The highest numeric id stored, or null (all messages) when none is stored.
     */
    private static String getLastId(List<Message> messages) {
        // -1 marks that no numeric id was seen, since digit-only ids parse to zero or more.
        // Example: ids null, "12", "abc" and "9" give "12"; an empty list gives null.
        long lastId = -1;
        for (Message message : messages) {
            String id = message == null ? null : message.getId();
            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                lastId = Math.max(lastId, Long.parseLong(id));
            }
        }
        return lastId < 0 ? null : String.valueOf(lastId);
    }

    /**
     * A stored message follows its later updates; one not stored yet (opened from a push) is
     * fetched and stored.
     */
    @Override
    public Observable<Message> get(String messageId) {
        // An empty or null id completes without an item.
        if (TextUtils.isEmpty(messageId)) {
            return Observable.empty();
        }
        return mLocalDataSource.getList().first()
                .flatMap(messages -> {
                    for (Message message : messages) {
                        if (message != null && messageId.equals(message.getId())) {
                            return mLocalDataSource.get(messageId);
                        }
                    }
                    // Reached only when no stored message has this id; each message the remote
                    // source emits is stored as it passes on.
                    return mRemoteDataSource.get(messageId).doOnNext(mLocalDataSource::saveOrUpdate);
                });
    }

    @Override
    public void saveOrUpdate(Message message) {
        mLocalDataSource.saveOrUpdate(message);
    }

    @Override
    public void saveAll(List<Message> messageList) {
        mLocalDataSource.saveAll(messageList);
    }

    @Override
    public void deleteAll() {
        mLocalDataSource.deleteAll();
    }
}
