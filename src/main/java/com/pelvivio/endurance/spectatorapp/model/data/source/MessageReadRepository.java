/*
 * Stores which messages have been read as a list of message ids, passing every call straight to
 * one local string source, so saving an id marks that message read. isRead answers synchronously
 * by blocking on a one-shot snapshot of that list.
 */
package com.pelvivio.endurance.spectatorapp.model.data.source;

import com.pelvivio.endurance.spectatorapp.model.data.source.local.MessageReadLocalDataSource;

import java.util.List;

import rx.Observable;

/**
 * The read state of the current event's messages: a message is read while its id is stored.
 */
public class MessageReadRepository implements DataSource<String> {

    private static MessageReadRepository sInstance;

    private final DataSource<String> mLocalDataSource;

    public static synchronized MessageReadRepository getInstance() {
        if (sInstance == null) {
            sInstance = new MessageReadRepository(MessageReadLocalDataSource.getInstance());
        }
        return sInstance;
    }

    public static synchronized void destroyInstance() {
        sInstance = null;
    }

    public MessageReadRepository(DataSource<String> localDataSource) {
        mLocalDataSource = localDataSource;
    }

    /**
     * Blocks the calling thread until the local source gives its list. Example: stored ids "12"
     * and "15" make isRead("15") true and isRead("13") false; a null list counts as nothing read.
     */
    public boolean isRead(String messageId) {
        List<String> readIds = getList().toBlocking().first();
        return readIds != null && readIds.contains(messageId);
    }

    @Override
    public Observable<List<String>> getList() {
        // first() limits the result to one snapshot that completes, which the blocking read in
        // isRead relies on.
        return mLocalDataSource.getList().first();
    }

    @Override
    public Observable<String> get(String messageId) {
        return mLocalDataSource.get(messageId);
    }

    @Override
    public void saveOrUpdate(String messageId) {
        mLocalDataSource.saveOrUpdate(messageId);
    }

    @Override
    public void saveAll(List<String> messageIds) {
        mLocalDataSource.saveAll(messageIds);
    }

    /**
     * Marks the message unread again.
     */
    @Override
    public void delete(String messageId) {
        mLocalDataSource.delete(messageId);
    }

    @Override
    public void deleteAll() {
        mLocalDataSource.deleteAll();
    }
}
