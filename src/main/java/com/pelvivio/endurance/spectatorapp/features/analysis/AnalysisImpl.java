/*
 * Sends analytics items in the background and retries failed sends. addItem subscribes to the
 * item's own post() on a new thread. An HTTP 400 is dropped, while any other error, or a result
 * that reports failure, goes to retryItem. retryItem resends the item until its attempt count
 * reaches three and then parks it in MetricsCacheManager.
 */
package com.pelvivio.endurance.spectatorapp.features.analysis;

import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.internet.Result;

import retrofit2.HttpException;

import rx.Observer;
import rx.schedulers.Schedulers;

public class AnalysisImpl implements Analysis {
    private static final String TAG = AnalysisImpl.class.getSimpleName();
    private static final int RETRY_TIMES = 3;

    private static final int ERROR_CODE_BAD_REQUEST = 400;

    @Override
    public void addItem(final AnalysisItem item) {
        if (item == null) {
            return;
        }
        item.post()
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<Result<Void>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "send analysis item error", e);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            // A 400 is treated as final, so the item is neither retried nor
                            // cached.
                            if (exception.code() == ERROR_CODE_BAD_REQUEST) {
                                return;
                            }
                        }
                        retryItem(item);
                    }

                    @Override
                    public void onNext(Result<Void> event) {
                        if (!event.isSuccess()) {
                            retryItem(item);
                        }
                    }
                });
    }

    private void retryItem(AnalysisItem item) {
        item.increaseConnectTimes();
        // The counter rises before the check, so the item is sent at most three times: failures at
        // counts 1 and 2 resend it, and the third failure makes the count 3 and caches it.
        if (item.getConnectTimes() < RETRY_TIMES) {
            addItem(item);
        } else {
            // Reset so a cached item gets a full set of attempts when checkLocalReports resends
            // it.
            item.clearConnectTimes();
            MetricsCacheManager.saveEvent(item);
        }
    }
}
