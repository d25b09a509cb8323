/*
 * Gathers the string keys and one default that the SDK shares: intent actions and extras for
 * feedback broadcasts, extras for notification taps, a location timeout, and keys read from push
 * payloads. DeliveryChannel.broadcastFeedback sends one intent per event with action
 * BROADCAST_INTENT, limited to the app's own package, carrying an event value under BROADCAST_KEY
 * plus a bundle and an error id.
 */
package com.ralnevan.sdk;

public interface Constants {

	/**
	 * Feedback communication related constants
	 */
	static interface Feedback {
		public static final String BROADCAST_INTENT = "com.ralnevan.sdk.NOTIFIER";
		static final String BUNDLE_EXTRAS = "com.ralnevan.sdk.BUNDLE_EXTRAS";
		static final String ERROR_ID_EXTRA = "com.ralnevan.sdk.ERROR_ID_EXTRA";
		/**
		 * Extra whose value names the event, such as SDK_MSG_RCVD, which handleReceivedMassages
		 * sends for each message it handles.
		 */
		public static final String BROADCAST_KEY = "FEEDBACK_KEY";
		public static final String SDK_ERROR = "com.ralnevan.sdk.SDK_ERROR";
		public static final String SDK_REGISTERED = "com.ralnevan.sdk.SDK_REGISTERED";
		public static final String SDK_UNREGISTERD = "com.ralnevan.sdk.SDK_UNREGISTERD";
		public static final String SDK_MSG_RCVD = "com.ralnevan.sdk.MSG_RCVD";
		public static final String GEO_BROADCAST_INTENT = "com.ralnevan.sdk.GEO_EVENT_INTENT";
		public static final String SDK_GEO_ENTER = "com.ralnevan.sdk.SDK_GEO_ENTER";
		public static final String SDK_GEO_TRIGGER = "com.ralnevan.sdk.SDK_GEO_TRIGGER";
		public static final String SDK_GEO_CENTER = "com.ralnevan.sdk.SDK_GEO_CENTER";
		public static final String LOCATION_UPDATED = "com.ralnevan.sdk.LOCATION_UPDATED";
		public static final String PROVIDER_EXTRA = "com.ralnevan.sdk.PROVIDER_EXTRA";
		public static final String LAT_EXTRA = "com.ralnevan.sdk.LAT_EXTRA";
		public static final String LNG_EXTRA = "com.ralnevan.sdk.LNG_EXTRA";

	}

	/**
	 * Extras related constants
	 */
	static interface Extra {
		/**
		 * NotificationsUtility stores the activity class and launch flags under these two keys in
		 * the intent sent to NotifActionReceiver on tap.
		 */
		static final String NOTIF_ACTION_CLASS = "com.ralnevan.sdk.NOTIF_ACTION_CLASS";
		static final String NOTIF_ACTION_FLAGS = "com.ralnevan.sdk.NOTIF_ACTION_FLAGS";
	}
	
	/**
	 * Location data related constants
	 */
	static interface Location {
		public static final int DEFAULT_LOCATION_TIMEOUT_IN_SECS = 25;

	}
	
	/**
	 * C2DM Intent extras related constants
	 */
	static interface RalnevanNotificationsExtra {
		/**
		 * When present, a received message queues an SN_ACK metric and a shown notification queues
		 * an SN_DISP metric.
		 */
		public static final String NOTIF_ID = "com.ralnevan.sdk.NOTIF_ID";
		/**
		 * Null, or the value com.ralnevan.sdk.RICH_NOTIF, keeps handleReceivedMassages from
		 * showing a default notification.
		 */
		public static final String NOTIF_ACTION_TYPE = "com.ralnevan.sdk.NOTIF_ACTION_TYPE";
		public static final String NOTIF_ACTION_DATA = "com.ralnevan.sdk.NOTIF_ACTION_DATA";
		public static final String NOTIFICATION_CONTENT = "com.ralnevan.sdk.NOTIFICATION_CONTENT";
		public static final String NOTIFICATION_TITLE = "com.ralnevan.sdk.NOTIFICATION_TITLE";
		public static final String RN_ID = "com.ralnevan.sdk.RN_ID";
	}

}
