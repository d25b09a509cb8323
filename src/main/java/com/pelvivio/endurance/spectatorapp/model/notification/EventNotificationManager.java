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
import com.pelvivio.endurance.spectatorapp.model.data.Message;
import com.pelvivio.endurance.spectatorapp.model.data.source.MessageRepository;
import com.pelvivio.endurance.spectatorapp.model.message.MessageDetailsActivity;
import com.pelvivio.endurance.spectatorapp.utils.StorageUtils;
import com.pelvivio.endurance.spectatorapp.utils.events.MessageUpdateEvent;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;

import arch.component.logger.MobileLog;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The event's push messages: one that arrives is stored with the event's messages, announced to
 * the open screens (a snack bar on their anchor) and shown as a system notification that opens
 * it. The push data carries the message's fields by name (id, title, time, content) and the
 * event's id under "eventId".
 */
public class EventNotificationManager {

    private static final String KEY_EVENT_ID = "eventId";
    private static final String KEY_EVENT_ID_EXTRA = "key_event_iD";
    private static final String CHANNEL_ID = "event_messages";

    private final Context mContext;

    public EventNotificationManager(Context context) {
        mContext = context;
    }

    public void send(Bundle data) {
        if (data == null) {
            return;
        }
        Message message = toMessage(data);
        if (message.isEmpty()) {
            MobileLog.w(EventNotificationManager.class, "push without a message: " + data);
            return;
        }
        MessageRepository.getInstance().saveOrUpdate(message);
        RxBus.send(new MessageUpdateEvent(message.getId(), message.getTitle()));
        showNotification(message, data.getString(KEY_EVENT_ID));
    }

    /**
     * Shows each message title announced while the screen is open on its snack bar anchor.
     */
    public Subscription subscribeNotifications(final View anchor) {
        return RxBus.receive(MessageUpdateEvent.class)
                .filter(event -> !TextUtils.isEmpty(event.getTitle()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> Snackbar.make(anchor, event.getTitle(), Snackbar.LENGTH_LONG).show(),
                        e -> MobileLog.w(EventNotificationManager.class, e, "notification subscription failed"));
    }

    private static Message toMessage(Bundle data) {
        JsonObject json = new JsonObject();
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value != null) {
                json.addProperty(key, String.valueOf(value));
            }
        }
        return StorageUtils.getDefaultGson().fromJson(json, Message.class);
    }

    private void showNotification(Message message, String eventId) {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(mContext, MessageDetailsActivity.class);
        intent.putExtra(MessageDetailsActivity.MESSAGE_INFO, message);
        intent.putExtra(KEY_EVENT_ID_EXTRA, eventId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = message.getId() == null ? 0 : message.getId().hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.default_notification)
                .setContentTitle(TextUtils.isEmpty(message.getTitle())
                        ? mContext.getString(R.string.app_name) : message.getTitle())
                .setContentText(message.getContent())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(id, builder.build());
    }
}
