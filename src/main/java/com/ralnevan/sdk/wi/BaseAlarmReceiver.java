/*
 * Handles two kinds of broadcasts. Boot-completed rebuilds every persisted alarm by forcing a
 * reschedule through AlarmScheduler. Alarm intents carry a listener class name. For an alarm, the
 * receiver instantiates the listener by reflection and records the current time as that listener's
 * last alarm in shared preferences, the value schedule compares against the max age. It then
 * decodes the JSON extras into a map and calls onTrigger. Failures in lookup or triggering are
 * logged or swallowed, and the handling time is logged in the finally block. A null intent returns
 * before any of this.
 */
package com.ralnevan.sdk.wi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralnevan.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast receiver that triggers alarm listeners and reschedules
 * the persisted alarms after boot.
 */
public class BaseAlarmReceiver extends BroadcastReceiver {

    private final static String TAG = "AlarmReceiver";

    /**
     * Returns null for a null name, an unknown class, a class without an accessible no-argument
     * constructor, or a NoClassDefFoundError. A class that is not an AlarmListener throws
     * ClassCastException, which is caught by onReceive's Throwable catch instead.
     */
    private static AlarmListener getListener(String name) {
    	try {
    		if (name == null) {
	            Logger.e(TAG, "listenerName is null");
	            return null;
	        }
	        try {
	            return (AlarmListener) Class.forName(name).newInstance();
	        } catch (ClassNotFoundException e) {
	            Logger.e(TAG, "Listener class not found", e);
	        } catch (IllegalAccessException e) {
	            Logger.e(TAG, "Listener is not public or lacks public constructor", e);
	        } catch (InstantiationException e) {
	            Logger.e(TAG, "Could not create instance of listener", e);
	        }
	        return null;
    	} catch (NoClassDefFoundError er) {
    		return null;
    	}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = null;
        if (intent == null){
        	return;
        }
        Long startTime = System.currentTimeMillis();
        String action = intent.getAction();
        try {
            if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
                Logger.event(Logger.LogEvent.DEVICE_BOOT_COMPLETE, "");
                // Passing true sets both isForceUpdate and ensureSchedule. Every persisted
                // listener is therefore handed back to the alarm manager regardless of its last
                // alarm time, because alarm manager alarms are cleared by a reboot.
                new AlarmScheduler(context).ensureAlive(true);
            } else {
                // failures of the listener are ignored
                try {
            		AlarmListener listener = null;
                    name = intent.getStringExtra(AlarmScheduler.LISTENER_NAME);
                	listener = getListener(name);
                    if (listener != null) {
                    	SharedPreferences prefs = context.getSharedPreferences(AlarmScheduler.NAME, Context.MODE_PRIVATE);
                        // The key has the form "<listener class>_lastAlarm", matching the key
                        // schedule reads. It is committed before onTrigger, so the time is
                        // recorded even if the listener then fails.
                        prefs.edit().putLong(listener.getClass().getName() + "_" + AlarmScheduler.LAST_ALARM, System.currentTimeMillis()).commit();
                        HashMap<String,String> hashMap = null;
                        if (intent.hasExtra(AlarmScheduler.ALARM_EXTRA)) {
                            try {
                                // If the text cannot be parsed, hashMap stays null and the
                                // listener is still triggered.
                                JSONObject jsonAlarmExtra = new JSONObject(intent.getStringExtra(AlarmScheduler.ALARM_EXTRA));
                                hashMap = new HashMap<String, String>();
                                Iterator<String> keys = jsonAlarmExtra.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    String value = jsonAlarmExtra.getString(key);
                                    hashMap.put(key, value);
                                }
                            } catch (JSONException e) {
                                Logger.e(TAG, "Error occured while reading alarm extra from the alarm intent.", e);
                            }

                        }
                        // Without an extras entry the listener receives null, not an empty map.
                        listener.onTrigger(context, hashMap);
                    }
                } catch (Throwable t) {
                }
            }
        } finally {
            Logger.d(TAG, "onReceive took " + (System.currentTimeMillis() - startTime) + " millis for action " + action + " and listener " + name);
        }
    }
}
