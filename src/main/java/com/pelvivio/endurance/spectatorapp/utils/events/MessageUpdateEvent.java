/*
 * Immutable event holding a message id and a title, whose constructors fill missing values with
 * empty strings, plus a toString listing both fields.
 */
package com.pelvivio.endurance.spectatorapp.utils.events;

public class MessageUpdateEvent {

    private String messageId;

    private String title;

    public MessageUpdateEvent() {
        // Both fields become empty strings, never null.
        this("");
    }

    /**
     * The single argument is stored as the message id, not the title, which stays empty.
     */
    public MessageUpdateEvent(String messageOrTitle) {
        this(messageOrTitle, "");
    }

    public MessageUpdateEvent(String messageId, String title) {
        this.messageId = messageId;
        this.title = title;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "MessageUpdateEvent{" +
                "messageId='" + messageId + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
