package com.pelvivio.endurance.spectatorapp.utils;

import arch.component.logger.MobileLog;

import rx.Subscriber;

/**
 * A subscriber for fire-and-forget calls: it only logs what the stream does, under the given tag,
 * so an error ends in the log instead of an unhandled OnErrorNotImplementedException.
 */
public class LogSubscriber<T> extends Subscriber<T> {

    private final String mTag;

    public LogSubscriber(String tag) {
        mTag = tag;
    }

    @Override
    public void onCompleted() {
        // onCompleted and onNext log under this class; only onError uses the given tag as its log
        // tag.
        MobileLog.d(LogSubscriber.class, mTag + " completed");
    }

    @Override
    public void onError(Throwable e) {
        MobileLog.e(mTag, "failed", e);
    }

    @Override
    public void onNext(T t) {
        // Each item's toString goes into the debug log.
        MobileLog.d(LogSubscriber.class, mTag + " next: " + t);
    }
}
