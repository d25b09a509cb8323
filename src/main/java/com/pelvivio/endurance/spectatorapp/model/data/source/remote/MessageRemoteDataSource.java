/*
 * Reads messages from the server through EventService, either the list for the event currently
 * configured in ConfigurationManager or one message by id, behind a lazily created singleton.
 * Writes are not supported here: saveOrUpdate ignores its argument.
 */
package com.pelvivio.endurance.spectatorapp.model.data.source.remote;

import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.MessageDataSource;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.EventService;

import java.util.List;

import rx.Observable;

public class MessageRemoteDataSource extends MessageDataSource {

    private static MessageRemoteDataSource sInstance;

    public static synchronized MessageRemoteDataSource getInstance() {
        if (sInstance == null) {
            sInstance = new MessageRemoteDataSource();
        }
        return sInstance;
    }

    private MessageRemoteDataSource() {}

    /**
     * 远程数据源不保存 Message
     */
    @Override
    public void saveOrUpdate(Message message) {}

    @Override
    public Observable<List<Message>> getList() {
        // The event id is read at call time, so a change of configured event affects only later
        // calls.
        return EventService.loadMessages(ConfigurationManager.loadEventId());
    }

    @Override
    public Observable<Message> get(String messageId) {
        return EventService.loadMessage(messageId);
    }
}
