/*
 * Stores registered alarm listeners in a private app file as one JSON object. Its keys are
 * listener class names and its values are their alarm extras, held as serialized JSON text or an
 * empty string. getListners, persistListener and removeListener each read the whole file, and
 * writes rewrite the whole file. All three run under one static lock, so concurrent
 * read-modify-write cycles in the process don't interleave. A missing file reads as an empty
 * object. Other read errors yield null, which makes persist and remove do nothing and makes
 * getListners return null.
 */
package com.ralnevan.sdk.wi;

import android.content.Context;
import android.util.Log;

import com.ralnevan.sdk.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmScheduler extends AbstractAlarmScheduler{
    private final static String TAG = "com.xtidy.sdk.wi.AlarmScheduler";
    private final Context context;
    private static String RUNNING_ALARM_LIST_FILE_NAME = "runningAlarmList";
    /**
     * Static so that every AlarmScheduler instance in the process serializes on the same lock, not
     * just one instance.
     */
    private static final Object lock = new Object();


    public AlarmScheduler(Context ctx) {
        super(ctx, TAG);
        context = ctx;
    }

    private JSONObject readListenerList(){
        JSONObject obj = null;
        FileInputStream fis;
        try {
            fis = context.openFileInput(RUNNING_ALARM_LIST_FILE_NAME);
            StringBuffer sb = new StringBuffer("");
            int ch;
            while ((ch = fis.read()) != -1){
                sb.append((char) ch);
            }
            obj =  new JSONObject(sb.toString());
            fis.close();
        } catch (FileNotFoundException e) {
            obj = new JSONObject();
            Logger.w(TAG, "---- Listneres list file do not exist yet. ----"  + e);
        } catch (Exception e) {
            // obj stays null here, and callers treat null as "list unreadable" rather than "list
            // empty".
            Logger.e(TAG, "---- Error while reading listeners list. ----");
        }
        return obj;
    }

    private void writeListenerList(JSONObject json){

        FileOutputStream fos;
        try {
            // MODE_PRIVATE truncates the file, so the written JSON replaces the previous list
            // entirely.
            fos = context.openFileOutput(RUNNING_ALARM_LIST_FILE_NAME, Context.MODE_PRIVATE);
            fos.write(json.toString().getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Logger.e(TAG, "---- Error writing listener list ----");
        }
    }

    @Override
    protected Map<String, Map<String, String>> getListners() {
        synchronized (lock) {
            HashMap<String, Map<String, String>> map = null;
            JSONObject obj = readListenerList();
            if (obj != null) {
                map = new HashMap<String, Map<String, String>>();
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String listener = keys.next();
                    Map<String, String> intentData = null;
                    JSONObject alarmIntentData;
                    try {
                        String stringAlarmIntentData = obj.getString(listener);
                        // An empty string is how persistListener records a listener without
                        // extras, so such an entry maps to null.
                        if (stringAlarmIntentData != null && stringAlarmIntentData.length() != 0){
                            alarmIntentData = new JSONObject(stringAlarmIntentData);
                            // An extras object with no keys also maps to null, never to an empty
                            // map.
                            if (alarmIntentData.length() > 0){
                                intentData = new HashMap<String , String>();
                                Iterator<String> alarmIntentKeys = alarmIntentData.keys();
                                while (alarmIntentKeys.hasNext()) {
                                    String key = alarmIntentKeys.next();
                                    String value = alarmIntentData.getString(key);
                                    intentData.put(key, value);
                                }
                            }
                        } 
                    } catch (JSONException e) {
                        Logger.e("TAG", "Error while retireving listeners list.", e);
                    }
                    // The listener is kept even when its extras failed to parse. For example,
                    // {"a.B":"","c.D":"{\"k\":\"v\"}"} yields a.B -> null and c.D -> {k=v}.
                    map.put(listener, intentData);
                }
            }
            return map;
        }

    }

    @Override
    protected void persistListener(String listenerName, Map<String, String> alarmExtra) {
        synchronized (lock) {
            JSONObject alarmsHolder;
            JSONObject alarm = null;
            if (alarmExtra != null) {
                alarm = new JSONObject(alarmExtra);
            }
            alarmsHolder = readListenerList();
            if (alarmsHolder != null) {
                try {
                    // Null extras are stored as "" so the key still exists. put replaces any
                    // earlier entry for the same listener name, so re-scheduling never duplicates
                    // it.
                    alarmsHolder.put(listenerName, alarm != null? alarm.toString():"");
                    writeListenerList(alarmsHolder);
                } catch (JSONException e) {
                    Log.e(TAG, "Error occured while persisting alarm. Alarm Name: " + listenerName + " ,Alarm extra: " + alarmExtra, e);
                }
            } else {
                Log.e(TAG, "Error occured while persisting alarm. Couldn't read alarm listener list");
            }
        }

    }

    @Override
    protected void removeListener(String listenerName) {
        synchronized (lock) {
            JSONObject json = readListenerList();
            if (json != null) {
                // Removing an absent name is harmless, and the file is rewritten either way.
                json.remove(listenerName);
                writeListenerList(json);
            }
        }
    }

    public boolean removeListenerList() {
        // Returns false when the file did not exist. Afterwards readListenerList sees no file and
        // returns an empty object.
        return context.deleteFile(RUNNING_ALARM_LIST_FILE_NAME);
    }
}
