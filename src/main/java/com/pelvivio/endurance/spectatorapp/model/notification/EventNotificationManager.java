package com.pelvivio.endurance.spectatorapp.model.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.EventNotificationType;
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.MessageRepository;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.model.event.TrackManager;
import com.pelvivio.endurance.spectatorapp.model.message.MessageDetailsActivity;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.events.MessageUpdateEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.view.participant.ParticipantDetailsActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.model.TrackNotification;

import arch.component.logger.MobileLog;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The event's pushes, told apart by their type (an EventNotificationType name under "action"; a
 * push without one is a message). A message push syncs the event's messages from the server, is
 * announced to the open screens (a snack bar on their anchor) and shown as a system notification
 * that opens it; its data carries the message's fields by name (id, title, time, content). A
 * TrackingRequest push ("trackingRequestId") syncs the track requests and a TrackingAccept push
 * ("participantId") marks the participant accepted; each shows a notification (its "title" and
 * "content") under tracking id 30000. Every push carries the event's id under "eventId". Other
 * types are dropped.
 */
public class EventNotificationManager {

    private static final String KEY_EVENT_ID = "eventId";
    /**
     * This must be the same string as NotificationListActivity.KEY_EVENT_ID, or the list opens on
     * the current event instead.
     */
    private static final String KEY_EVENT_ID_EXTRA = "key_event_iD";
    private static final String CHANNEL_ID = "event_messages";
    /**
     * All tracking notifications share this id and differ by tag. A second push with the same tag
     * replaces the first.
     */
    private static final int TRACKING_NOTIFICATION_ID = 30000;

    private final Context mContext;

    public EventNotificationManager(Context context) {
        mContext = context;
    }

    public void send(Bundle data) {
        if (data == null) {
            return;
        }
        // The push is parsed once as a TrackNotification to read the action and the tracking ids.
        TrackNotification push = fromData(data, TrackNotification.class);
        // Only the tracking branches fall back to the current event. The message branch passes the
        // pushed value as is, which is null when absent.
        String eventId = data.getString(KEY_EVENT_ID, ConfigurationManager.loadEventId());
        switch (toType(push.getAction())) {
            case Message:
                sendMessage(fromData(data, Message.class), data.getString(KEY_EVENT_ID));
                break;
            case TrackingRequest:
                TrackManager.syncTrackRequests(eventId);
                Intent requests = TrackManager.buildTrackingRequestIntent(mContext)
                        .putExtra(KEY_EVENT_ID_EXTRA, eventId);
                showNotification(push.getTrackingRequestId(), TRACKING_NOTIFICATION_ID,
                        data.getString("title"), data.getString("content"), requests);
                break;
            case TrackingAccept:
                TrackManager.syncTrackAccept(eventId, push.getParticipantId());
                Intent details = TrackManager.buildTrackingAcceptIntent(mContext)
                        .putExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID, push.getParticipantId());
                showNotification(push.getParticipantId(), TRACKING_NOTIFICATION_ID,
                        data.getString("title"), data.getString("content"), details);
                break;
            default:
                MobileLog.w(EventNotificationManager.class, "push of a type not handled: " + data);
                break;
        }
    }

    private static EventNotificationType toType(String action) {
        // A missing or empty action means a message. An unknown name, including one in the wrong
        // case, maps to Unknown and is dropped.
        if (TextUtils.isEmpty(action)) {
            return EventNotificationType.Message;
        }
        try {
            return EventNotificationType.valueOf(action);
        } catch (IllegalArgumentException e) {
            return EventNotificationType.Unknown;
        }
    }

    /**
     * The pushed message is shown as the server has it after the event's messages are synced (so
     * the messages before it are fetched too), or as pushed when the server has no copy.
     */
    private void sendMessage(Message pushed, String eventId) {
        // A push that parses to an empty message is logged and not shown.
        if (pushed.isEmpty()) {
            MobileLog.w(EventNotificationManager.class, "push without a message");
            return;
        }
        // If this sync fails, nothing is announced or shown, not even the pushed copy.
        MessageRepository.getInstance().getList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messages -> {
                    Message message = pushed;
                    // Messages are matched by id. A pushed message without an id is shown as
                    // pushed, and the last match wins.
                    for (Message synced : messages) {
                        if (synced != null && pushed.getId() != null && pushed.getId().equals(synced.getId())) {
                            message = synced;
                        }
                    }
                    // The title is what makes open screens show a snack bar. Updates without one,
                    // such as read marks and syncs, show nothing.
                    RxBus.send(new MessageUpdateEvent(message.getId(), message.getTitle()));
                    showNotification(message, eventId);
                }, e -> MobileLog.w(EventNotificationManager.class, e, "message sync for a push failed"));
    }

    /**
     * Shows each message title announced while the screen is open on its snack bar anchor.
     */
    public Subscription subscribeNotifications(final View anchor) {
        // The caller must unsubscribe when the screen goes, because the subscription holds the
        // anchor view.
        return RxBus.receive(MessageUpdateEvent.class)
                .filter(event -> !TextUtils.isEmpty(event.getTitle()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> Snackbar.make(anchor, event.getTitle(), Snackbar.LENGTH_LONG).show(),
                        e -> MobileLog.w(EventNotificationManager.class, e, "notification subscription failed"));
    }

    /**
     * Every value is flattened to its string form; for example, the int 5 becomes "5", and Gson
     * reads it back into numeric fields. Null values are dropped, so those fields keep their
     * defaults.
     */
    private static <T> T fromData(Bundle data, Class<T> type) {
        JsonObject json = new JsonObject();
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value != null) {
                json.addProperty(key, String.valueOf(value));
            }
        }
        return StorageUtils.getDefaultGson().fromJson(json, type);
    }

    private void showNotification(Message message, String eventId) {
        Intent intent = new Intent(mContext, MessageDetailsActivity.class);
        intent.putExtra(MessageDetailsActivity.MESSAGE_INFO, message);
        intent.putExtra(KEY_EVENT_ID_EXTRA, eventId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id is the message id's hash. Messages without an id all share id 0, and
        // two ids with the same hash replace each other.
        showNotification(null, message.getId() == null ? 0 : message.getId().hashCode(),
                message.getTitle(), message.getContent(), intent);
    }

    private void showNotification(String tag, int id, String title, String content, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Channels are needed from API 26. Creating the same channel again is harmless, and an
        // existing channel keeps its user settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // With FLAG_UPDATE_CURRENT, a PendingIntent with the same request code and intent takes
        // the newest extras. Two pushes with the same tag therefore both open the latest target.
        int requestCode = tag == null ? id : tag.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.default_notification)
                .setContentTitle(TextUtils.isEmpty(title) ? mContext.getString(R.string.app_name) : title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(tag, id, builder.build());
    }
}
