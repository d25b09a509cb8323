package com.ralnevan.sdk.db;

import com.ralnevan.sdk.queue.Task;

/**
 * A persistent FIFO queue of tasks, each a listener class name with its extras as a JSON string.
 */
public interface TasksQueue {

    int elementCount();

    /**
     * task may not be null, because the queue tables declare that column NOT NULL.
     */
    void offer(String task, String extraInfo);

    /** The head, or null when the queue is empty. */
    Task peek();

    /** Removes and returns the head, or null when the queue is empty. */
    Task poll();

    void remove();

    void removeAll();
}
