// Stand-in for oxim.digital.rxanim.RxObservableValueAnimator (the RxAnimations library, not served):
// a ValueAnimator as an Observable of its animated values.
package oxim.digital.rxanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public final class RxObservableValueAnimator {

    private final ValueAnimator mValueAnimator;

    private RxObservableValueAnimator(ValueAnimator valueAnimator) {
        mValueAnimator = valueAnimator;
    }

    public static RxObservableValueAnimator from(ValueAnimator valueAnimator) {
        return new RxObservableValueAnimator(valueAnimator);
    }

    /**
     * Starts the animator on the main thread when subscribed: each frame's animated value is
     * emitted, the end of the animation completes the stream, and unsubscribing cancels it.
     */
    public Observable<Object> schedule() {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(animation.getAnimatedValue());
                        }
                    }
                };
                final Animator.AnimatorListener endListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    }
                };
                mValueAnimator.addUpdateListener(updateListener);
                mValueAnimator.addListener(endListener);
                subscriber.add(Subscriptions.create(() -> AndroidSchedulers.mainThread().createWorker().schedule(() -> {
                    mValueAnimator.removeUpdateListener(updateListener);
                    mValueAnimator.removeListener(endListener);
                    mValueAnimator.cancel();
                })));
                mValueAnimator.start();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
