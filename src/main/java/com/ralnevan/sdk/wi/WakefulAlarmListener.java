/*
 * Carries an alarm trigger into a background service without letting the device sleep in between.
 * onTrigger takes a process-wide partial wake lock and starts the subclass as a service, with the
 * extras encoded as JSON. onHandleIntent decodes them on the worker thread, runs onWakefulTrigger,
 * then releases the lock even if the work throws.
 */
package com.ralnevan.sdk.wi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ralnevan.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An alarm listener that does its work in its own intent service while holding a wake lock: the
 * trigger takes the lock and starts the service, the service runs {@link #onWakefulTrigger} and
 * releases it.
 */
public abstract class WakefulAlarmListener extends IntentService implements AlarmListener {

    private static final String TAG = "WakefulAlarmListener";
    private static final String EXTRA_MAP = "com.ralnevan.sdk.wi.WAKEFUL_EXTRA";
    private static final String LOCK_NAME = "com.ralnevan.sdk.wi.WakefulAlarmListener";
    /**
     * A single lock shared by all subclasses in the process, created on first use by getLock.
     */
    private static PowerManager.WakeLock sLock;

    public WakefulAlarmListener(String serviceName) {
        super(serviceName);
    }

    /** The work of the alarm, on the service's worker thread. */
    public abstract void onWakefulTrigger(Context context, Map<String, String> map);

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (sLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            sLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            // Reference counting lets triggers overlap: the CPU stays awake until there have been
            // as many releases as acquires.
            sLock.setReferenceCounted(true);
        }
        return sLock;
    }

    @Override
    public void onTrigger(Context context, Map<String, String> map) {
        // Taken before startService so the device cannot sleep between the alarm and the service
        // starting its work.
        getLock(context).acquire();
        Intent intent = new Intent(context, getClass());
        if (map != null) {
            intent.putExtra(EXTRA_MAP, new JSONObject(map).toString());
        }
        // A null result means no service was started, so the lock is released here, because no
        // worker exists to release it.
        if (context.startService(intent) == null) {
            Logger.e(TAG, "Could not start " + getClass().getName() + ", is it declared in the manifest?");
            releaseLock(context);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Map<String, String> map = null;
            String json = intent == null ? null : intent.getStringExtra(EXTRA_MAP);
            if (json != null) {
                map = new HashMap<String, String>();
                try {
                    JSONObject obj = new JSONObject(json);
                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        map.put(key, obj.getString(key));
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Bad alarm extras: " + json, e);
                }
            }
            // Bad JSON still runs the work with whatever keys were read before the error, possibly
            // none. Having no extras at all gives a null map.
            onWakefulTrigger(this, map);
        } finally {
            releaseLock(this);
        }
    }

    private static void releaseLock(Context context) {
        PowerManager.WakeLock lock = getLock(context);
        // Releasing a reference-counted lock whose count is already zero throws, so this check
        // makes an unmatched release harmless.
        if (lock.isHeld()) {
            lock.release();
        }
    }
}
