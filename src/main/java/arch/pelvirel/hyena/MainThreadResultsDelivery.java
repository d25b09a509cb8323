/*
 * Moves task outcomes from queue threads to the main thread through a main-looper Handler, so
 * listeners run there in the order posted. A results object that carries an error is delivered as
 * an error, and a null results object as null results.
 */
package arch.pelvirel.hyena;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers results and errors to the task's listener on the main thread; an error carries its task
 * before the listener sees it.
 */
class MainThreadResultsDelivery implements HyenaResultsDelivery {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void postResults(HyenaTask<?> task, HyenaResults<?> result) {
        postResults(task, result, null);
    }

    @Override
    public void postResults(final HyenaTask<?> task, final HyenaResults<?> result, final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(task, result);
                // The follow-up runs after the listener has been called, on the main thread.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(final HyenaTask<?> task, final HyenaError error) {
        // Set on the calling thread before posting, so the error already carries its task before
        // the listener runs.
        error.setHyenaTask(task);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                task.deliverError(error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(HyenaTask<T> task, HyenaResults<?> result) {
        if (result != null && result.mError != null) {
            result.mError.setHyenaTask(task);
            task.deliverError(result.mError);
        } else {
            task.deliverResults(result == null ? null : ((HyenaResults<T>) result).getResults());
        }
    }
}
