package com.pelvivio.endurance.spectatorapp.model.data.source;

import com.pelvivio.endurance.spectatorapp.model.data.Message;

import java.util.List;

/**
 * Base of the message sources: each gives the list, one message by id and its own save; the bulk
 * writes do nothing unless the source keeps messages.
 */
public abstract class MessageDataSource implements DataSource<Message> {

    /**
     * These writes are ignored here; a source that keeps messages overrides them. Each source must
     * give its own get, getList and saveOrUpdate.
     */
    @Override
    public void saveAll(List<Message> messageList) {}

    @Override
    public void delete(Message message) {}

    @Override
    public void deleteAll() {}
}
