package com.pelvivio.endurance.spectatorapp.model.ralnevan;

import android.content.Context;

import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.local.MessageLocalDataSource;
import com.pelvivio.endurance.spectatorapp.model.data.source.local.MessageReadLocalDataSource;

import java.util.List;

/**
 * Reads the stored notifications (the current event's messages) against their read marks.
 */
public class NotificationDBA {

    private final Context mContext;

    public NotificationDBA(Context context) {
        mContext = context;
    }

    /**
     * The stored messages of the current event whose id is not marked read.
     */
    public int getUnreadNotifCount() {
        // toBlocking().first() blocks until each local source emits its first list, and throws if
        // a source completes without emitting one.
        List<Message> messages = MessageLocalDataSource.getInstance(mContext).getList().toBlocking().first();
        List<String> readIds = MessageReadLocalDataSource.getInstance(mContext).getList().toBlocking().first();
        int unread = 0;
        if (messages == null) {
            return unread;
        }
        for (Message message : messages) {
            // A null read list counts every message as unread, and null messages are skipped.
            // List.contains is linear, so the cost is messages × read ids.
            if (message != null && (readIds == null || !readIds.contains(message.getId()))) {
                unread++;
            }
        }
        return unread;
    }
}
