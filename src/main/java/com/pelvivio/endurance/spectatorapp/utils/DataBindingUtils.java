/*
 * Connects an RxJava Observable to an IModelView. Emissions are moved to the Android main thread,
 * and each one is handed to view.onBind. Completion and errors are only logged under the view's
 * class name. After an error, the view gets no callback.
 */
package com.pelvivio.endurance.spectatorapp.utils;

import android.util.Log;

import com.pelvivio.endurance.spectatorapp.viewcontroller.common.IModelView;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class DataBindingUtils {
    /**
     * Nothing is returned to the caller, so the binding lasts as long as the Observable keeps
     * emitting.
     */
    public static <T> void bind(Observable<T> data, final IModelView<T> view) {
        data.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onCompleted() {
                        Log.d(view.getClass().getSimpleName(), "bind complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(view.getClass().getSimpleName(), "bind data error: ", e);
                    }

                    @Override
                    public void onNext(T t) {
                        view.onBind(t);
                    }
                });
    }
}
