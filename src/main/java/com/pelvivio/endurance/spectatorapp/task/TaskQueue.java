/*
 * Keeps one shared queue of HyenaTask objects for the whole process. The first call to getDefault
 * builds the only instance, and its constructor starts the underlying queue exactly once; after
 * that, addTask passes each task straight to the running queue.
 */
package com.pelvivio.endurance.spectatorapp.task;

import arch.pelvirel.hyena.Hyena;
import arch.pelvirel.hyena.HyenaQueue;
import arch.pelvirel.hyena.HyenaTask;

class TaskQueue {
    private static final int QUEUE_SIZE = 2;
    private static final String TAG = "TaskQueue";

    private HyenaQueue mTaskQueue = Hyena.create(QUEUE_SIZE);
    private boolean mStart;

    /**
     * The holder interface's constant is created only when getDefault first reads it, and class
     * initialization makes that creation happen once.
     */
    private interface LazyLoader {
        TaskQueue SINGLETON = new TaskQueue();
    }

    private TaskQueue() {
        start();
    }

    static TaskQueue getDefault() {
        return LazyLoader.SINGLETON;
    }

    void addTask(HyenaTask task) {
        mTaskQueue.add(task);
    }

    private void start() {
        if (!mStart) {
            mStart = true;
            mTaskQueue.start();
        }
    }

    private void stop() {
        if (mStart) {
            mStart = false;
            mTaskQueue.stop();
        }
    }
}
