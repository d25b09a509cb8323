/*
 * Builds fade animations as Observables. A ValueAnimator runs from 1 to 0 with acceleration, or
 * from 0 to 1 with deceleration, over the given milliseconds. RxObservableValueAnimator wraps it,
 * and each animated value is emitted as a Float.
 */
package com.pelvivio.endurance.spectatorapp.utils.rx;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import oxim.digital.rxanim.RxObservableValueAnimator;

import rx.Observable;

public final class RxValueAnimation {
    private static <T> Observable<T> toObservable(ValueAnimator valueAnimator, Class<T> cls) {
        // distinctUntilChanged drops frames that repeat the previous value, so subscribers only
        // react to real changes.
        return RxObservableValueAnimator.from(valueAnimator).schedule()
                .distinctUntilChanged()
                .cast(cls);
    }

    private static ValueAnimator createValueAnimator(float from, float to, int duration, TimeInterpolator timeInterpolator) {
        ValueAnimator value = ValueAnimator.ofFloat(from, to);
        value.setDuration(duration);
        value.setInterpolator(timeInterpolator);
        return value;
    }

    public static Observable<Float> fadeOut(int duration) {
        return toObservable(createValueAnimator(1, 0, duration, new AccelerateInterpolator()), Float.class);
    }

    public static Observable<Float> fadeIn(int duration) {
        return toObservable(createValueAnimator(0, 1, duration, new DecelerateInterpolator()), Float.class);
    }
}
