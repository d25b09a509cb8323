package com.pelvivio.endurance.spectatorapp.model.message;

import com.pelvivio.endurance.spectatorapp.EventApp;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.MessageReadRepository;
import com.pelvivio.endurance.spectatorapp.model.data.source.MessageRepository;
import com.pelvivio.endurance.spectatorapp.model.data.source.local.MessageLocalDataSource;
import com.pelvivio.endurance.spectatorapp.model.ralnevan.NotificationDBA;
import com.pelvivio.endurance.spectatorapp.utils.events.MessageUpdateEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;

import java.util.List;

import arch.component.logger.MobileLog;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The message counts the home and the event list show, and the message sync and read marks.
 */
public class MessageManager {

    /**
     * The unread messages of the current event.
     */
    public int getUnreadCount() {
        // The store is read on the calling thread on every call.
        return new NotificationDBA(EventApp.getApplication()).getUnreadNotifCount();
    }

    public Observable<Boolean> hasUnreadCount() {
        // fromCallable defers the read until subscription, so the subscriber chooses the thread.
        return Observable.fromCallable(() -> getUnreadCount() > 0);
    }

    /**
     * Whether the event has any stored message.
     */
    public boolean hasMessage(String eventId) {
        // This blocks the calling thread until the first list arrives. It throws
        // NoSuchElementException if the source completes without emitting.
        List<Message> messages = MessageLocalDataSource.getInstance().getList(eventId).toBlocking().first();
        return messages != null && !messages.isEmpty();
    }

    /**
     * Marks the message read and tells the screens (an update with the id and no title), so the
     * list and the home's unread count follow.
     */
    public void readMessage(String messageId) {
        MessageReadRepository.getInstance().saveOrUpdate(messageId);
        // The read mark is saved before the update is sent, so screens that reload from the store
        // already see it.
        RxBus.send(new MessageUpdateEvent(messageId));
    }

    /**
     * Fetches the current event's new messages into the store, then tells the screens.
     */
    public void syncMessages() {
        // The subscription is not kept, so the sync runs to completion. A failure is only logged
        // and no update is sent.
        MessageRepository.getInstance().getList()
                .subscribeOn(Schedulers.io())
                .subscribe(messages -> RxBus.send(new MessageUpdateEvent()),
                        e -> MobileLog.w(MessageManager.class, e, "message sync failed"));
    }
}
