package com.ralnevan.sdk.wi;

import android.content.Context;

import com.ralnevan.sdk.queue.QueueManger;

import java.util.Map;

/**
 * Couples a wakeful alarm to a queue manager, which is told whether each run succeeded.
 */
public abstract class QueueAlarmListener extends WakefulAlarmListener {
	
	public QueueAlarmListener(String serviceName) {
		super(serviceName);
	}
	
	/** Runs the queued work when the alarm fires.
     * @param map the alarm extras
     * @return true on success, false on failure */
    public abstract boolean onQueueTrigger(Context context, Map<String, String> map);
	
    /** Runs {@link #onQueueTrigger} and reports its result to the queue manager.
     * @param map the alarm extras */
    @Override
    public void onWakefulTrigger(Context context, Map<String, String> map) {
        // The success flag is the only feedback the queue manager gets; an exception here skips
        // both success and failed.
        boolean succeeded = onQueueTrigger(context, map);
        QueueManger queueManger = getQueueManger(context);
        if (succeeded) {
            queueManger.success();
        } else {
            queueManger.failed();
        }
    }
    
    /**
     * called when we want to increase the execution interval according to back-off policy
     * @param context
     */
    public abstract void increaseBackOff(Context context);
    
    /**
     * called when we want to cancel the increased execution interval and restore it back to the default 
     * @param context
     */
    public abstract void cancelBackOff(Context context);

    /**
     * Called on every trigger, after onQueueTrigger has run.
     */
    public abstract QueueManger getQueueManger(Context context);
}
