package com.ralnevan.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import com.ralnevan.sdk.Constants.Extra;
import com.ralnevan.sdk.Constants.RalnevanNotificationsExtra;
import com.ralnevan.sdk.api.NotificationsPreference;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;

import java.util.UUID;

public final class NotificationsUtility {
  private static final String CHANNEL_ID = "ralnevan_notifications";

  private NotificationsUtility() {

  }

  public static String getUserRNUrl(Context context) {
    // The result is the rich notification base, then the xid, "/details", then the app key query;
    // with xid "abc" and key "k" it ends in "/2.0/rn/abc/details?appKey=k".
    return Endpoint.getInstance(context).getRichNotificationDetailsURL() + SdkData.getXid(context) + "/details" + "?appKey=" + SdkData.getAppKey(context);
  }

  /**
   * Method that shows a notification on the notifications toolbar
   * <p>
   * Notification has to conform to the current settings for the
   * default notifications
   * 
   * @param context
   * @param bundle
   */
  public static void showNotification(Context context, Bundle bundle) {
    // Flags 0 and a null activity class mean no custom click target is passed to
    // NotifActionReceiver.
    showNotification(context, bundle, 0, null);
  }

  public static void showNotification(Context context, Bundle bundle, int flags, Class<?> notifActivityClass) {

    String notification_title = "";
    String notification_content = "";
    String encoded_notification_title = "";
    String encoded_notification_content = "";

    if (bundle.containsKey(RalnevanNotificationsExtra.NOTIFICATION_TITLE)) {
      notification_title = bundle.getString(RalnevanNotificationsExtra.NOTIFICATION_TITLE);
    }

    if (bundle.containsKey(RalnevanNotificationsExtra.NOTIFICATION_CONTENT)) {
      notification_content = bundle.getString(RalnevanNotificationsExtra.NOTIFICATION_CONTENT);
    }

    // clean up the notification title by removing any html formatting
    encoded_notification_title = Html.fromHtml(notification_title.replaceAll("\\<[^>]*>", "")).toString();
    // clean up the notification content by removing any html formatting
    encoded_notification_content = Html.fromHtml(notification_content.replaceAll("\\<[^>]*>", "")).toString();

    // display notification
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // The icon to use in the notification
    int icon = NotificationsPreference.getIcon(context);
    // The ticker text shown when the notification arrives
    String tickerText = encoded_notification_title;
    // When to show this notification
    long when = System.currentTimeMillis();
    // Create the notification itself
    Notification.Builder builder = new Notification.Builder(context);
    // Android 8 and later drop a notification that has no channel
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
          context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
      builder.setChannelId(CHANNEL_ID);
    }
    Notification notification = builder.setSmallIcon(icon).setTicker(tickerText).setWhen(when)
        .setContentTitle(encoded_notification_title).setContentText(encoded_notification_content).build();

    // Configure all the enable/disable
    if (NotificationsPreference.isSoundEnabled(context)) {
      // Have a sound, but may be custom
      Integer soundId = NotificationsPreference.getSound(context);
      // No custom sound set, use default
      if (soundId == null) {
        notification.defaults |= Notification.DEFAULT_SOUND;
      } else {
        // Custom set, so load it up!
        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
      }
    }
    // Enable/disable vibrate
    if (NotificationsPreference.isVibrateEnabled(context)) {
      // Have a vibration, but may be custom
      long[] pattern = NotificationsPreference.getVibrationPattern(context);
      // No custom vibration set, use default
      if (pattern == null || pattern.length == 0) {
        notification.defaults |= Notification.DEFAULT_VIBRATE;
      } else {
        // User set, so load it up
        notification.vibrate = pattern;
      }
    }
    // Enable/disable LED lights
    if (NotificationsPreference.isLightsEnabled(context)) {
      notification.flags |= Notification.FLAG_SHOW_LIGHTS;
      int[] lightValues = NotificationsPreference.getLights(context);
      // Custom lights need three values, ARGB colour, on ms and off ms; fewer fall back to the
      // device defaults.
      if (lightValues == null || lightValues.length < 3) {
        notification.defaults |= Notification.DEFAULT_LIGHTS;
      } else {
        notification.ledARGB = lightValues[0];
        notification.ledOnMS = lightValues[1];
        notification.ledOffMS = lightValues[2];
      }
    }

    // Remove the notification from the statusbar when the user clicks on it
    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    // broadcast to NotifActionReceiver when the notification is clicked
    // The extras for the upcoming intent
    Intent notificationIntent = new Intent(context, NotifActionReceiver.class);
    // The whole push payload is copied so the click receiver can read NOTIF_ID and the action
    // fields.
    notificationIntent.putExtras(bundle);
    notificationIntent.putExtra(Extra.NOTIF_ACTION_FLAGS, flags);
    notificationIntent.putExtra(Extra.NOTIF_ACTION_CLASS, notifActivityClass);

    // Lets make it reasonably unique
    UUID uniqueKey = UUID.randomUUID();

    // The pending intent to launch when selecting the notification
    PendingIntent contentIntent = PendingIntent.getBroadcast(context, uniqueKey.hashCode(), notificationIntent, 0);

    // The title and text are set on the builder above; the tap opens this intent.
    notification.contentIntent = contentIntent;

    // Finally, setup the notification
    notificationManager.notify(uniqueKey.hashCode(), notification);

    // Metric
    String notif_id = bundle.getString(RalnevanNotificationsExtra.NOTIF_ID);
    if (notif_id != null) {
      // The display metric is recorded only when the payload carries a notification id, matching
      // the receipt metric.
      RalnevanMetricsManager.addMetric(context, MetricAction.SN_DISP, notif_id);
    }
  }

  /**
   * Used to stip HTML tags from the notification to stop HTML formatting
   * anomalies
   * 
   * @param input
   * @return String with HTML stripped
   */
  public static String stripHtmlTags(String input) {
    // Null input returns null rather than an empty string.
    if (input == null) {
      return null;
    }

    return Html.fromHtml(input.replaceAll("\\<[^>]*>", "")).toString();
  }

}
