/*
 * Checks each tag task's map and holds the task back while SdkData has no xid. Otherwise it calls
 * the RalnevanTagManager method named by the action, passing the tag string. Back-off and one-shot
 * scheduling go through QueueBackOff keyed by this class, separate from the registration queue's
 * back-off.
 */
package com.ralnevan.sdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ralnevan.sdk.SdkData;
import com.ralnevan.sdk.queue.QueueManger;
import com.ralnevan.sdk.queue.TagQueueManger;
import com.ralnevan.sdk.util.Logger;

import java.util.Map;

/**
 * Runs the tag queue's tasks: "tag" holds the tag query part (see
 * RalnevanTagManager.getTagString), "TAG_ACTION_TYPE" the action. Tags wait, with back-off, until
 * the SDK has an xid.
 */
public class TagIntentService extends com.ralnevan.sdk.wi.QueueAlarmListener {

    private static final String TAG = "TagIntentService";

    public enum TagActionType {
        SET_TAG, ADD_TAG, UNTAG
    }

    public TagIntentService() {
        super(TAG);
    }

    @Override
    public boolean onQueueTrigger(Context context, Map<String, String> map) {
        // Malformed tasks are rejected before the xid check, so they get the same result whether
        // or not the SDK is registered.
        if (map == null || map.get("TAG_ACTION_TYPE") == null) {
            Logger.e(TAG, "Tag task without TAG_ACTION_TYPE: " + map);
            return true;
        }
        if (SdkData.getXid(context) == null) {
            Logger.d(TAG, "Not registered yet, tag task postponed");
            // False keeps the task for a later run, so tags queued before registration go out
            // after it.
            return false;
        }
        // A missing tag is passed as an empty string, never null.
        String tag = map.get("tag") == null ? "" : map.get("tag");
        // An action name outside TagActionType makes valueOf throw IllegalArgumentException.
        switch (TagActionType.valueOf(map.get("TAG_ACTION_TYPE"))) {
            case SET_TAG:
                return RalnevanTagManager.setTag(context, tag);
            case ADD_TAG:
                return RalnevanTagManager.addTag(context, tag);
            case UNTAG:
                return RalnevanTagManager.unTag(context, tag);
            default:
                return true;
        }
    }

    @Override
    public void increaseBackOff(Context context) {
        QueueBackOff.increase(context, getClass());
    }

    @Override
    public void cancelBackOff(Context context) {
        QueueBackOff.cancel(context, getClass());
    }

    @Override
    public QueueManger getQueueManger(Context context) {
        return new TagQueueManger(context);
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager, PendingIntent pendingIntent, boolean ensureSchedule) {
        QueueBackOff.schedule(context, getClass(), alarmManager, pendingIntent);
    }

    @Override
    public long getMaxAge(Context context) {
        return QueueBackOff.MAX_BACKOFF_MS;
    }
}
