package com.pelvivio.endurance.spectatorapp.model.data;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A message the event sends to the device (device/message). Serializable because the list hands
 * it to the details screen in an intent.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String time;
    private String content;
    private boolean read;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * A message with no id, title or content carries nothing to show or to match.
     */
    public boolean isEmpty() {
        // time is not checked, so a message with only a time still counts as empty.
        return TextUtils.isEmpty(id) && TextUtils.isEmpty(title) && TextUtils.isEmpty(content);
    }

    /**
     * Takes from an older copy of the same message whatever this one lacks: the fields this copy
     * left empty, and the read state once either copy has been read.
     */
    public void merge(Message other) {
        if (other == null) {
            return;
        }
        // An empty string counts as missing, so it is replaced even by the other copy's null.
        if (TextUtils.isEmpty(id)) {
            id = other.id;
        }
        if (TextUtils.isEmpty(title)) {
            title = other.title;
        }
        if (TextUtils.isEmpty(time)) {
            time = other.time;
        }
        if (TextUtils.isEmpty(content)) {
            content = other.content;
        }
        // A merge never turns a read message back to unread.
        read = read || other.read;
    }
}
