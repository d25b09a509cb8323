/*
 * Runs queued tasks on a fixed set of worker threads that all take from one shared blocking deque
 * and hand each result or error to the delivery object. start() first stops the current workers,
 * so calling it twice replaces the threads instead of doubling them, and the deque outlives every
 * restart. A worker is stopped through a quit flag plus an interrupt that is sent only while it is
 * blocked in take(), so a running task is never interrupted.
 */
package arch.pelvirel.hyena;

import arch.component.logger.MobileLog;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Tasks wait in one queue and run on poolSize threads between start() and stop(). Tasks added while
 * stopped wait for the next start(); stop() lets a running task finish and deliver, so it may be
 * called from a result callback.
 */
public class HyenaQueue {

    private final BlockingDeque<HyenaTask<?>> mTasks = new LinkedBlockingDeque<>();
    private final HyenaResultsDelivery mDelivery;
    private final Dispatcher[] mDispatchers;

    HyenaQueue(int poolSize, HyenaResultsDelivery delivery) {
        mDelivery = delivery;
        // Slots stay null until start(); a pool size of 0 leaves tasks queued with no thread to
        // run them.
        mDispatchers = new Dispatcher[poolSize];
    }

    public void add(HyenaTask<?> task) {
        mTasks.add(task);
    }

    public synchronized void start() {
        stop();
        for (int i = 0; i < mDispatchers.length; i++) {
            mDispatchers[i] = new Dispatcher(mTasks, mDelivery);
            mDispatchers[i].start();
        }
    }

    public synchronized void stop() {
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] != null) {
                // quit() returns at once without joining the thread; a worker busy with a task
                // finishes it and delivers before it exits.
                mDispatchers[i].quit();
                mDispatchers[i] = null;
            }
        }
    }

    private static class Dispatcher extends Thread {

        private final BlockingDeque<HyenaTask<?>> mTasks;
        private final HyenaResultsDelivery mDelivery;
        private volatile boolean mQuit;
        /**
         * Guarded by this dispatcher's monitor together with quit(), so an interrupt can only be
         * sent while the thread is inside take().
         */
        private boolean mWaiting;

        Dispatcher(BlockingDeque<HyenaTask<?>> tasks, HyenaResultsDelivery delivery) {
            super("Hyena");
            mTasks = tasks;
            mDelivery = delivery;
        }

        synchronized void quit() {
            mQuit = true;
            if (mWaiting) {
                interrupt();
            }
        }

        @Override
        public void run() {
            while (!mQuit) {
                HyenaTask<?> task;
                synchronized (this) {
                    if (mQuit) {
                        return;
                    }
                    mWaiting = true;
                }
                try {
                    task = mTasks.take();
                } catch (InterruptedException e) {
                    // An interrupt only comes from quit(), so the loop re-checks mQuit and ends.
                    continue;
                } finally {
                    synchronized (this) {
                        mWaiting = false;
                        // Clears an interrupt that landed just as take() returned, so it cannot
                        // hit the task or the next take(); quit() cannot interrupt again until
                        // mWaiting is set under the same lock.
                        Thread.interrupted();
                    }
                }
                // take() may hand out a task that was added while quit() interrupted it
                if (mQuit) {
                    // Put back at the head so the task keeps its turn and runs after the next
                    // start().
                    mTasks.addFirst(task);
                    return;
                }
                try {
                    mDelivery.postResults(task, task.execute());
                } catch (HyenaError error) {
                    mDelivery.postError(task, error);
                } catch (RuntimeException e) {
                    MobileLog.e(HyenaQueue.class, "Unhandled exception in " + task, e);
                    // Runtime failures are wrapped so every task still gets exactly one callback
                    // and the worker thread keeps running.
                    mDelivery.postError(task, new HyenaError(e));
                }
            }
        }
    }
}
