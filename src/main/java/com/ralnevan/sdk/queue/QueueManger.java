package com.ralnevan.sdk.queue;

import android.content.Context;

import com.ralnevan.sdk.db.TasksQueue;
import com.ralnevan.sdk.util.Logger;
import com.ralnevan.sdk.wi.AlarmScheduler;
import com.ralnevan.sdk.wi.QueueAlarmListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * Runs a persistent task queue one task at a time: the head task's listener is scheduled on an
 * alarm with the task's extras; success removes the head and schedules the next one, failure
 * increases the listener's back-off and schedules the head again.
 */
public abstract class QueueManger {

    private static final String TAG = "QueueManger";
    /**
     * The lock is static, so every instance of every subclass shares it. Registration and tag
     * queue operations never interleave.
     */
    private static final Object LOCK = new Object();

    protected final Context context;

    protected QueueManger(Context context) {
        this.context = context;
    }

    protected abstract TasksQueue getQueue();

    /** Appends a task; when the queue was empty it is scheduled at once. */
    public void add(QueueAlarmListener listener, Map<String, String> taskData) {
        synchronized (LOCK) {
            TasksQueue queue = getQueue();
            // Only a queue that was empty needs scheduling here. Otherwise the current head's
            // success will chain on to the new task.
            boolean wasEmpty = queue.elementCount() == 0;
            // The listener is stored only by class name and recreated later through reflection.
            // Null taskData is stored as null extras and later reads as an empty map.
            queue.offer(listener.getClass().getName(), taskData == null ? null : new JSONObject(taskData).toString());
            Logger.d(TAG, "Queued " + listener.getClass().getName() + " " + taskData);
            if (wasEmpty) {
                scheduleHead(queue);
            }
        }
    }

    /** The head task is done: removes it and schedules the next one. */
    public void success() {
        synchronized (LOCK) {
            TasksQueue queue = getQueue();
            // The head is removed even when its listener cannot be created.
            Task done = queue.poll();
            if (done != null) {
                QueueAlarmListener listener = listenerOf(done);
                if (listener != null) {
                    // Clears the back-off raised by earlier failures of this task.
                    listener.cancelBackOff(context);
                    // The alarm is cancelled only when nothing is left. Otherwise scheduleHead
                    // reschedules it for the next task.
                    if (queue.elementCount() == 0) {
                        new AlarmScheduler(context).cancel(context, listener);
                    }
                }
            }
            scheduleHead(queue);
        }
    }

    /** The head task failed: it stays at the head and runs again after a longer back-off. */
    public void failed() {
        synchronized (LOCK) {
            TasksQueue queue = getQueue();
            // peek, not poll: the failed task stays at the head.
            Task head = queue.peek();
            if (head != null) {
                QueueAlarmListener listener = listenerOf(head);
                if (listener != null) {
                    listener.increaseBackOff(context);
                }
            }
            scheduleHead(queue);
        }
    }

    public void clearQueue() {
        synchronized (LOCK) {
            getQueue().removeAll();
        }
    }

    private void scheduleHead(TasksQueue queue) {
        Task head = queue.peek();
        if (head == null) {
            return;
        }
        QueueAlarmListener listener = listenerOf(head);
        if (listener != null) {
            // The head task's extras travel with the alarm to its listener.
            new AlarmScheduler(context).schedule(listener, true, head.getExtraMap(), true);
        } else {
            // a task nobody can run would block the queue
            queue.remove();
            // Each call removes one unrunnable task, so the recursion ends at a runnable head or
            // an empty queue.
            scheduleHead(queue);
        }
    }

    private static QueueAlarmListener listenerOf(Task task) {
        try {
            // Needs a public no-argument constructor. Any failure, including a class that is
            // missing or of the wrong type, gives null.
            return (QueueAlarmListener) Class.forName(task.getTask()).newInstance();
        } catch (Exception e) {
            Logger.e(TAG, "Cannot create the listener of " + task, e);
            return null;
        }
    }
}
