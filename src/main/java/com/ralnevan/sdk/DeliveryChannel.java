package com.ralnevan.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.ralnevan.sdk.Constants.Feedback;
import com.ralnevan.sdk.Constants.RalnevanNotificationsExtra;
import com.ralnevan.sdk.alarm.RegistrationIntentService;
import com.ralnevan.sdk.alarm.RegistrationIntentService.RegistrationType;
import com.ralnevan.sdk.c2dm.C2DMessaging;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.util.Logger;
import com.ralnevan.sdk.util.RalnevanProperties;

import java.util.HashMap;

public class DeliveryChannel {
  private static final String TAG = "DeliveryChannel";

  /**
   * This method is used to broadcast the C2DM feed back to Ralnevan App. What feed
   * back Ralnevan app want to handle define it here.
   * 
   * @param context
   * @param intentExtra
   *          Ralnevan defined string. This is the constant from
   *          {@link Constants.Feedback }
   * @param b
   *          The {@link Bundle} data associated with the broadcast
   * @param errorCodeValue
   *          An error id associated with the feedback
   */

  public static void broadcastFeedback(Context context, String intentExtra, Bundle b, String errorCodeValue) {

    Intent feedback = new Intent();
    // Restricting the broadcast to this app's own package keeps other apps from receiving the
    // feedback, which can carry the raw message bundle.
    feedback.setPackage(context.getPackageName());
    feedback.setAction(Feedback.BROADCAST_INTENT);
    // Receivers switch on this value, one of the Feedback constants such as SDK_MSG_RCVD; the
    // bundle and error id travel beside it and may be null.
    feedback.putExtra(Feedback.BROADCAST_KEY, intentExtra);
    feedback.putExtra(Feedback.BUNDLE_EXTRAS, b);
    feedback.putExtra(Feedback.ERROR_ID_EXTRA, errorCodeValue);
    context.sendBroadcast(feedback);
  }

  /**
   * Gets the delivery channel type based on the availability of ADM
   * <p>
   * {@code "ADM"} If {@code isADMAvailable} is true
   * <p>
   * {@code "GCM"} otherwise
   * 
   * @return the delivery channel type
   */
  public static String getChannelType() {
    String channelType;

    // Determine delivery channel type

    // Feature: ADM
    if (isADMAvailable()) {
      // The string depends only on class presence, not on the enable flags in the properties, so
      // it can read "ADM" even when ADM support is turned off.
      channelType = "ADM";
    } else {
      // If the ADM is not available or not set
      // the default GCM will be used
      channelType = "GCM";
    }

    return channelType;
  }

  /**
   * Initialises the ADM Class and inserts a {@link RegistrationIntentService}
   * into the processing queue
   * 
   * @param context
   * @param props
   */
  private static void initialiseADM(Context context, RalnevanProperties props) {
    // Prevent us from using the ADM if the
    // Properties file disables it
    if (!props.isEnableAdm()) {
      Logger.i(TAG, "adm is not enavled");
      return;
    }
    // Handle the case where the developer
    // doesn't include the required tags in the
    // properties file
    if (props.getAdmAppKey() == null) {
      // A missing key fails loudly instead of skipping, so a properties file must either supply
      // the key or disable ADM explicitly.
      throw new IllegalArgumentException("Properties file doesn't contain " + "ADM AppKey. If you don't want to support ADM add " + "enable.adm=false to ralnevan.properties");
    }

    SdkData.setRegisteredSdkVer(context, SdkData.SDK_VERSION_NAME);
    SdkData.setAppKey(context, props.getAdmAppKey());

    HashMap<String, String> map = new HashMap<String, String>();
    // ADM uses the same C2DM_REGISTRATION type as GCM; the queued service picks the channel at run
    // time through register().
    map.put("REGISTRATION_TYPE", RegistrationIntentService.RegistrationType.C2DM_REGISTRATION.name());

    RegistrationQueueManger regQueueManager = new RegistrationQueueManger(context);
    regQueueManager.add(new RegistrationIntentService(), map);
  }

  /**
   * Initialises the ADM or GCM delivery channel
   * 
   * @param context
   * @param props
   */
  public static void initialiseComponents(Context context, RalnevanProperties props) {
    SdkData.setRegisteredSdkVer(context, SdkData.SDK_VERSION_NAME);
    // Once the ADM class is present, GCM is never initialised, even if ADM is disabled in the
    // properties, in which case neither channel is set up.
    if (isADMAvailable()) {
      Logger.i(TAG, "initialiseADM");
      Log.i(TAG, "initialiseADM");
      initialiseADM(context, props);
    } else {
      initialiseGCM(context, props);
    }
  }

  /**
   * Initialises GCM and inserts a {@link RegistrationIntentService} into the
   * processing queue
   * 
   * @param context
   * 
   * @param props
   */
  private static void initialiseGCM(Context context, RalnevanProperties props) {
    // Prevent us from using the GCM if the
    // Properties file disables it

    if (!props.isEnableGcm()) {
      return;
    }
    // Handle the case where the developer
    // doesn't include the required tags in the
    // properties file
    if (props.getGcmAppKey() == null || props.getGcmProjectNum() == null) {
      // Both the GCM app key and the project number are needed; either one null stops
      // initialisation with an exception.
      throw new IllegalArgumentException("Properties files doesn't contain GCM AppKey or GCM ProjectNum. If you " + "don't want to support GCM add enable.gcm=false to ralnevan.properties");
    }

    SdkData.setRegisteredSdkVer(context, SdkData.SDK_VERSION_NAME);
    // Below API level 8 nothing is stored or queued and only a warning is logged, so such devices
    // never register.
    if (android.os.Build.VERSION.SDK_INT >= 8) {

      // Set appkey and project id from properties
      SdkData.setAppKey(context, props.getGcmAppKey());
      SdkData.setSenderId(context, props.getGcmProjectNum());

      HashMap<String, String> map = new HashMap<String, String>();
      map.put("REGISTRATION_TYPE", RegistrationIntentService.RegistrationType.C2DM_REGISTRATION.name());

      RegistrationQueueManger regQueueManager = new RegistrationQueueManger(context);
      regQueueManager.add(new RegistrationIntentService(), map);
    } else {
      Logger.w(TAG, "Android version" + android.os.Build.VERSION.SDK_INT + " is not supported.");
    }

  }

  /**
   * Checks if the class for ADM exists
   * 
   * @return {@code true} if ADM is available, {@code false} if it is not
   */
  public static boolean isADMAvailable() {
    boolean hasADM = false;

    try {
      // ADM is detected only by whether its class can be loaded at runtime, so the same build runs
      // on devices with or without it.
      Class.forName("com.amazon.device.messaging.ADM");
      hasADM = true;
    } catch (ClassNotFoundException e) {
      hasADM = false;
    }
    return hasADM;
  }

  /**
   * Registers the device with the ADM service if {@code isADMAvailable()}
   * returns {@code true}.
   * <p>
   * Registers the device with the C2DM service if {@code isADMAvailable()}
   * returns {@code false}.
   * 
   * @param context
   */
  public static void register(Context context) {
    if (!isADMAvailable()) {
      // Calls the C2DM registration methods

      C2DMessaging.register(context.getApplicationContext());
    } else {
      ADM adm = new ADM(context);
      adm.startRegister();
    }
  }

  /**
   * Handles the actions required when the registration service returns
   * successful, either 'new' registration or an 'update' of registration
   * 
   * @param context
   * @param registrationId
   */
  public void handleOnRegisterationEvent(Context context, String registrationId) {
    Logger.i(TAG, "---- Registered successfully with C2DM. ----");
    Logger.event(Logger.LogEvent.C2DM_REG, "");

    HashMap<String, String> itemProperties = new HashMap<String, String>();
    String tmpRegId = SdkData.getRegistrationId(context);
    // An empty stored id is treated the same as null, as a first registration with the web
    // service.
    if (tmpRegId == null || tmpRegId.length() == 0) { // no registration id, try to
      // register the device with Web
      // Service

      // set the newly obtained registration id
      SdkData.setRegistrationId(context, registrationId);

      // Cancels the existing queue item, and adds a new registration
      RegistrationQueueManger regQueueManager = new RegistrationQueueManger(context);
      // The pending channel registration item is completed before the Ralnevan registration item is
      // queued, so the two are not processed together.
      regQueueManager.success();
      itemProperties.put("REGISTRATION_TYPE", RegistrationType.RALNEVAN_REGISTRATION.name());
      regQueueManager = new RegistrationQueueManger(context);
      regQueueManager.add(new RegistrationIntentService(), itemProperties);

    } else {

      // set the newly obtained registration id
      SdkData.setRegistrationId(context, registrationId);

      // Adds a new update queue item
      itemProperties.put("REGISTRATION_TYPE", RegistrationType.RALNEVAN_UPDATE.name());
      RegistrationQueueManger regQueueManager = new RegistrationQueueManger(context);
      regQueueManager.add(new RegistrationIntentService(), itemProperties);
    }
  }

  /**
   * Handles the received Intent
   * <p>
   * Process the Intent sent by the C2DM server
   * <p>
   * Shows the notification on the notifications tab
   * <p>
   * Add a metric to the metrics queue for the notification receipt
   * 
   * @param context
   * @param intent
   *          The {@code Intent} sent by the C2DM server which contains the
   *          Notification payload
   */
  public void handleReceivedMassages(Context context, Intent intent) {
    // With notifications disabled the message is dropped completely: no feedback broadcast, no
    // metric and no notification.
    if (!SdkData.isNotificationEnabled(context)) {
      return;
    }
    Logger.i(TAG, "---- Message received from C2DM servers ----");
    Logger.event(Logger.LogEvent.C2DM_MSG, "");

    // getExtras() can return null, which would fail at the keySet loop and at the later getString
    // calls.
    Bundle bundle = intent.getExtras();

    // Get the bundle payload and log it for debugging
    try {
      for (String key : bundle.keySet()) {
        Logger.i(TAG, "Payload: " + key + " -> " + bundle.get(key));
      }
    } catch (Throwable t) {
      Logger.e(TAG, "Failed to create payload data", t);
    }

    // The feedback goes out before any filtering, so apps also receive rich and action-less
    // messages.
    DeliveryChannel.broadcastFeedback(context, Feedback.SDK_MSG_RCVD, bundle, null);

    // Determine if NOTIF_ID is present
    String notif_id = bundle.getString(RalnevanNotificationsExtra.NOTIF_ID);
    String action = bundle.getString(RalnevanNotificationsExtra.NOTIF_ACTION_TYPE);

    Logger.i(TAG, "Message received with notif id = " + notif_id + " and action type = " + action);

    // If the notification id is found the notification ack metric should be
    // added
    if (notif_id != null) {
      Logger.i(TAG, "Adding NSAK metric to the queue");
      RalnevanMetricsManager.addMetric(context, MetricAction.SN_ACK, notif_id);
    } else {
      Logger.i(TAG, "Not adding NSAK metric to the queue");
    }

    // Rich notifications are not shown as default notifications
    if (action != null && !action.equals("com.ralnevan.sdk.RICH_NOTIF")) {
      if (SdkData.isDefaultNotificationEnabled(context)) {
        NotificationsUtility.showNotification(context, bundle);
      }
    }
  }

}
