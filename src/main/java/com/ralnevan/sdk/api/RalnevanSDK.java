package com.ralnevan.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralnevan.sdk.DeliveryChannel;
import com.ralnevan.sdk.Preferences;
import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.SdkManifestVerifier;
import com.ralnevan.sdk.alarm.LocationIntentService;
import com.ralnevan.sdk.alarm.MetricsIntentService;
import com.ralnevan.sdk.alarm.RegistrationIntentService;
import com.ralnevan.sdk.alarm.TagIntentService;
import com.ralnevan.sdk.alarm.RalnevanTagManager;
import com.ralnevan.sdk.beacons.BeaconService;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;
import com.ralnevan.sdk.queue.RegistrationQueueManger;
import com.ralnevan.sdk.queue.TagQueueManger;
import com.ralnevan.sdk.util.ISO8601;
import com.ralnevan.sdk.util.Logger;
import com.ralnevan.sdk.util.RalnevanProperties;
import com.ralnevan.sdk.wi.AlarmScheduler;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RalnevanSDK {
	private final static String TAG = "RalnevanSDK";

	private static final String App_LAST_OPEN = "appLastOpen";

	/* Private Constructor to ensure RalnevanSDK is not initialised */
	private RalnevanSDK() {
	}
	
	/**
	 * Method return the AppKey.
	 * 
	 */
	public static String getAppKey(Context context) {
		return SdkData.getAppKey(context);
	}
	
	private static Calendar getAppLastOpen(Context context) {
		try {
			// With no stored value the default is the epoch, so the first comparison in start
			// always exceeds the 15 minute window.
			Calendar result = ISO8601.toCalendar(Preferences.getString(context,	App_LAST_OPEN, ISO8601.toString(new Date(0))));
            return result;
        } catch (ParseException e) {
            // An unparseable stored value returns null, which skips the app-open metric in start.
            return null;
        }

    }
 /**
 * read the old xid from shared preferences. This method is to be used for new App keys being tied on to old xid.
 * @param context
 * @return xid
 */
public static String getOldC2dmXID(Context context) {
    return SdkData.getOldXIDForTags(context);
}

    /**
     * Retrieves the raw resource ID for the icon currently set for Ralnevan Notifications. The icon is set using
     * {@link RalnevanSDK#setNotificationIcon(int, Context)}. Method marked as deprecated. Please use method
     * getIcon of NotificationsPreference class directly.
     * 
     * @param context
     *        Application Context
     * @return The resource ID for the icon set for Ralnevan Notifications. The default notification icon is
     *         sym_def_app_icon.
     * @see NotificationsPreference#getIcon(Context)
     */
    @Deprecated
    public static int getNotifIcon(Context context) {
        return NotificationsPreference.getIcon(context);
    }

	/**
	 * Method returns registration id for the device.
	 * 
	 */
	public static String getRegistrationId(Context context) {
		return SdkData.getRegistrationId(context);
	}

	/**
	 * Method for external projects to get the 
	 * current version SDK.
	 * 
	 */
	public static String getSdkVerNumber() {
        return SdkData.SDK_VERSION_NAME;
	}	

	/**
	 * Get application tags.
	 * 
	 * @param context The context for the Activity
	 * @param getTagsCallback Object defining the callback class for receiving the tag list
	 */
	public static void getTags(final Context context, final GetTagsCallback getTagsCallback) {
        // Below Froyo the callback is never invoked at all, unlike the missing-XID case which
        // answers with null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return;
        }
		
		String xid = getXidKey(context);
        if (xid == null) {
            getTagsCallback.tagsReceived(null);
            return;
        }

		// Fetch the tags on a background thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
                String appKey = RalnevanSDK.getAppKey(context);
                
				// The callback fires on the background thread.
				getTagsCallback.tagsReceived(RalnevanTagManager.getTags(context, appKey, xid));
			}
		}).start();
	}

    public static String getXidKey(Context context) {
        return SdkData.getXid(context);
    }

	/**
     * Whether notifications will use default behavior and display automatically to the user.
     * 
     * @param context
     *        Application Context
     * @return <code>true</code> if notifications use default behavior
     */
    public static boolean isDefaultNotificationsEnabled(Context context) {
        return SdkData.isDefaultNotificationEnabled(context);
    }

	/**
	 * Check whether notification is enabled.
	 * 
	 */
	public static boolean isNotificationEnabled(Context context) {
		return SdkData.isNotificationEnabled(context);
	}

	private static void setAppLastOpen(final Context context, Calendar appLastOpen) {
		Preferences.setString(context, App_LAST_OPEN,ISO8601.toString(appLastOpen));

	}
    /**
     * Enable or disable Ralnevan default notification behavior.
     * 
     * @param context
     *        Application Context
     * @param enabled
     *        Flag indicating behavior of notifications
     */
    public static void enableDefaultNotification(Context context, boolean enabled)
    {
        SdkData.enableDefaultNotification(context, enabled);
    }

    /**
     * Enables notification delivery from this application to the device.
     * 
     * @param context Android context.
     */
    public static void enableNotification(final Context context)
    {
        // Runs on a background thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Metric and flag change happen only on a real transition from disabled to enabled
                // with a registered XID.
                if ((getXidKey(context) != null) && !RalnevanSDK.isNotificationEnabled(context))
                {
                    RalnevanMetricsManager.addMetric(context, MetricAction.OS_NOTIF_ENABLED, ISO8601.toString(new Date()));
                    SdkData.enableNotification(context, true);
                }
            }
        }).start();
    }
    /**
     * Disables notification delivery from this application to the device.
     * 
     * @param context Android context.
     *            
     */
    public static void disableNotification(final Context context)
    {
        // Runs on a background thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if ((getXidKey(context) != null) && isNotificationEnabled(context))
                {
                    RalnevanMetricsManager.addMetric(context, MetricAction.OS_NOTIF_DISABLED, ISO8601.toString(new Date()));
                }
                // The flag is cleared even without an XID; only the metric depends on the XID and
                // the previous state.
                SdkData.enableNotification(context, false);
            }
        }).start();
    }

    /**
     * This method will configure all the logging variables.
     *
     * @param context Current application context.
     * @param isLoggingEnabled true/false enabling/disabling logging.
     * @param logLevel the log level.
     * @param isLogEnforced true/false enabling/disabling log enforcing.
     */
    public static void configureLogging(Context context, boolean isLoggingEnabled,
            Logger.LogLevel logLevel, boolean isLogEnforced) {
        SdkData.configureLogging(context, isLoggingEnabled, logLevel, isLogEnforced);
        SdkData.configureLogging(context, isLoggingEnabled, logLevel, isLogEnforced);
    }

    /**
	 * Runs a named task for external projects. Currently only the key
	 * "UPDATE_APPKEY" is handled: it stores the current app key as the old
	 * app key, saves the given value as the new app key and queues a
	 * registration update.
	 * 
	 * @return always <code>null</code>
	 */
	public static Object addTask(Context context, String key, Object value) {
		// A null key throws NullPointerException; any other key does nothing.
		if (key.equals("UPDATE_APPKEY")) {
			// Runs on a background thread.
			final Object temp = value;
			final Context _context = context;
			final Runnable runnable = new Runnable(){
				@Override
				public void run() {
					SdkData.setOldAppKey(_context, SdkData.getAppKey(_context));
					// The value must be a String or the cast throws ClassCastException on the
					// background thread.
					SdkData.setAppKey(_context, (String) temp);
                    Map<String, String> taskData = new HashMap<String, String>();
                    taskData.put("REGISTRATION_TYPE", RegistrationIntentService.RegistrationType.RALNEVAN_UPDATE.name());
                    new RegistrationQueueManger(_context).add(new RegistrationIntentService(), taskData);
				}
			};
			
			Thread thread = new Thread(runnable);
			thread.start();
			return null;
		}
		return null;
	}

    /**
     * Set the icon to be used for Ralnevan Notifications. Method marked as deprecated. Please use method
     * setIcon of NotificationsPreference class directly.
     * 
     * @param iconId
     *        The drawable resource ID for the icon
     * @param context
     *        Application Context
     * @see NotificationsPreference#setIcon(Context, Integer)
     */
    @Deprecated
    public static void setNotificationIcon(int iconId, Context context) {
        NotificationsPreference.setIcon(context, iconId);
    }

    /**
     * Allows the user to set device tags, and to overwrite any tags that are already assigned. If new tags are
     * assigned to a device that already has tags, the newly added tags will replace any existing tags.
     * 
     * @param context The context for the Activity
     * @param tag The tag name
     */
    public static void setTag(final Context context, String tag) {
        setTags(context, new String[] {tag});
    }

    /**
     * Allow the user to set device tags, and to overwrite any tags that are already assigned. If new tags are
     * assigned to a device that already has tags, the newly added tags will replace any existing tags.
     * 
     * @param context The context for the Activity
     * @param tags An array of tag names
     */
    public static void setTags(final Context context, final String[] tags) {
        // Below Froyo the tags are silently dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Queue the tag task on a background thread.

            new Thread(new Runnable() {

                @Override
                public void run() {
                    Map<String, String> taskData = new HashMap<String, String>();
                    taskData.put("tag", RalnevanTagManager.getTagString(tags));
                    taskData.put("TAG_ACTION_TYPE", TagIntentService.TagActionType.SET_TAG.name());
                    new TagQueueManger(context).add(new TagIntentService(), taskData);
                }
            }).start();
        }
    }

    /**
	 * Start the Ralnevan services for the Application using the properties file.
	 * It must be called once per app session.
	 * <p>
	 * It is recommended to call this method from the "onCreate()" method of the
	 * entry point Activity of your application so that it will be called just
	 * after the Application starts.
	 * 
	 * @param context
	 *            The Context for Android.
	 */
	public static void start(Context context) {
        start(context,null,null,true);
	}

	/**
	 * Start the Ralnevan services for the Application with the given app key and
	 * sender id. It must be called once per app session.
	 * <p>
	 * It is recommended to call this method from the "onCreate()" method of the
	 * entry point Activity of your application so that it will be called just
	 * after the Application starts.
	 * 
	 * @param context
	 *            The Context for Android.
	 */
    public static void start(Context context, String ralnevanAppKey, String senderId) {
        start(context, ralnevanAppKey, senderId, false);
    }

    /*
	 * Starts the Ralnevan services; the properties are either loaded from the
	 * properties file or created from the given app key and sender id.
	 */
    private static void start(final Context context, final String ralnevanAppKey, final String senderId,final boolean loadPropertiesFile) {
      // Logging is configured synchronously before the background thread so that its logs use the
      // stored settings.
      SdkData.applyLoggingConfiguration(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				 // Serializes concurrent start calls so first-run and upgrade handling run once at
				 // a time.
				 synchronized (RalnevanSDK.class) {
					Logger.i(TAG, "SDK started. Current XID is "
							+ getXidKey(context));
					SdkManifestVerifier.verifyManifest(context);
                    RalnevanProperties ralnevanProperties = null;
                    if (loadPropertiesFile){
                        ralnevanProperties = RalnevanProperties.load(context);
                        Logger.i(TAG,"------- Load file and gcm is "+ralnevanProperties.isEnableGcm());
                    }else {
                        ralnevanProperties = new RalnevanProperties(ralnevanAppKey,senderId);
                        Logger.i(TAG,"------- create prop and gcm is "+ralnevanProperties.isEnableGcm());
                    }

					// On the first run components are initialised and the registration data update
					// is skipped.
					if (SdkData.isAppOpenFirstTime(context)) {
						// Setting the flag to false
						SdkData.setAppOpenFirstTime(context, false);
                        //Initialise the components of the plug-ins.
						DeliveryChannel.initialiseComponents(context,ralnevanProperties);
					}else{
						// App Upgrade handling
						String registeredVersion = SdkData.getRegisteredSdkVer(context);
						// A missing registered SDK version marks an install from before this
						// version, which takes the upgrade path.
						if (registeredVersion==null) {
							Logger.i(TAG, "Upgrade....");
							upgradeFromC2dmToGcm(context,ralnevanAppKey,senderId,ralnevanProperties);
						}
						updateRegistrationData(context);
					}

					// App lastopen time calculation
					Calendar appLastOpen = getAppLastOpen(context);
					Calendar currentAppOpen = Calendar.getInstance();
					if (appLastOpen != null) {
						long milliConversion = currentAppOpen.getTimeInMillis()	- appLastOpen.getTimeInMillis();
						// 15 minutes is 900000 ms; opens closer together than that record no
						// metric and keep the old timestamp.
						long interval = 15 * 60 * 1000; // interval value is 15mins. 1000 is for millisecond conversion
						if (milliConversion > interval) {
							setAppLastOpen(context, currentAppOpen);
							// if more than 15 mins call the app open metrics
							RalnevanMetricsManager.addMetric(context,
									MetricAction.APP_OPENED,
									ISO8601.toString(currentAppOpen));
							// The first-run flag was already cleared above, so this check passes
							// on every run that reaches it.
							if (!SdkData.isAppOpenFirstTime(context)) {	
								AlarmScheduler alarmScheduler = new AlarmScheduler(context);
								alarmScheduler.ensureAlive(false);
								}
						}
					}
				}
			 }
		}).start();
	}

	public static void startIBeacon(Context context, String uuid) {

        SdkData.setIBeaconUUID(context, uuid);
		// Restart the service
		Intent intent = new Intent(context, BeaconService.class);
		// Stopping before starting makes the service pick up the new UUID if it was already
		// running.
		context.stopService(intent);
		context.startService(intent);

	}

	/**
	 * Allow the user to remove a single tag that had previously assigned to a device.
	 * 
	 * @param context The context for the Activity
	 * @param tag The tag name
	 */
	public static void unTag(Context context, String tag) {
		unTag(context, new String[] { tag });

	}

	/**
	 * Allow the user to remove device tags that had previously assigned to a device.
	 * 
	 * @param context The context for the Activity
	 * @param tags An array of tag names
	 */
	public static void unTag(final Context context, final String[] tags) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// Queue the tag task on a background thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
	                Map<String, String> taskData = new HashMap<String, String>();
	                taskData.put("tag", RalnevanTagManager.getTagString(tags));
	                taskData.put("TAG_ACTION_TYPE", TagIntentService.TagActionType.UNTAG.name());
	                new TagQueueManger(context).add(new TagIntentService(), taskData);
				}
			}).start();
		}
	}

    public static void stopIBeacon(Context context) {
        // A fixed placeholder UUID is stored rather than removing the value.
        SdkData.setIBeaconUUID(context, "UUID");
		//stop the IBeacon
		Intent intent = new Intent(context, BeaconService.class);
		context.stopService(intent);
	}

    public static void updateRegistrationData(Context context) {
        if (SdkData.getXid(context) == null) {
            return;
        }

        // Version strings must match getSdkVerNumber; a mismatch or OS change queues one update
        // and records the current values.
        if ((SdkData.getLastUpdatedOSVer(context) != Build.VERSION.SDK_INT)
                || (!(SdkData.getLastUpdatedSDKVer(context).equals(SdkData.SDK_VERSION_NAME)))) {
            Logger.i(TAG, "Update OS and SDK version.");
            Map<String, String> map = new HashMap<String, String>();
            map.put("REGISTRATION_TYPE", RegistrationIntentService.RegistrationType.RALNEVAN_UPDATE.name());
            new RegistrationQueueManger(context).add(new RegistrationIntentService(),
                    map);
            SdkData.setLastUpdatedOSVer(context, Build.VERSION.SDK_INT);
            SdkData.setLastUpdatedSDKVer(context, SdkData.SDK_VERSION_NAME);
        }
    }
    
	/**
	 * Cancels the background services, clears the queues, keeps the old app key
	 * and XID for tags, clears the registration data and initialises the
	 * components again.
	 */
    private static void upgradeFromC2dmToGcm(Context context,String ralnevanAppKey,String senderId,RalnevanProperties ralnevanProperties) {

        //cancel background service
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.cancel(context, new LocationIntentService());
        alarmScheduler.cancel(context, new MetricsIntentService());
        alarmScheduler.cancel(context, new TagIntentService());
        alarmScheduler.cancel(context, new RegistrationIntentService());
        // clear all message into queue
        try {
            RegistrationQueueManger registrationQueueManger = new RegistrationQueueManger(context);
            registrationQueueManger.clearQueue();
            RalnevanMetricsManager.removeAllMetrics(context);
            TagQueueManger tagQueueManger = new TagQueueManger(context);
            tagQueueManger.clearQueue();
        } catch (Exception e) {
            Logger.e(TAG, "Error while removing data from the queue.");
        }
        // Use Xid and App key in upgrade case
        SdkData.setOldAppKeyForTags(context, SdkData.getAppKey(context));
        SdkData.setOldXIDForTags(context, SdkData.getXid(context));

        //then clear all
        SdkData.setAppKey(context, "");
        SdkData.setSenderId(context,"");

        SdkData.setXid(context,"");
        SdkData.setRegistrationId(context, "");
        // App upgrade case only regenerate the token.
		DeliveryChannel.initialiseComponents(context,ralnevanProperties);

	}
/**
	 * Callback object for receiving the tag list
	 */
	public interface GetTagsCallback {
		/**
		 * Callback method to receive the tag list
		 * 
		 * @param tags
		 *            List of tags set for this application
		 */
		public void tagsReceived(List<String> tags);
	}

	// Adds a metric on a background thread.
	public static void addMetric(final Context context, final MetricAction action, final String eventId) {
        new Thread(new Runnable() {
            public void run() {
                RalnevanMetricsManager.addMetric(context, action, eventId);
            }
        }).start();
	}
}
