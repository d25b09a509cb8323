/*
 * Static helpers that ask for Android runtime permissions through RxPermissions and pass each
 * emitted result to a Callback. requestPermission forwards a single permission to
 * requestPermissions.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.widget;

import android.app.Activity;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observable;
import rx.Observer;

public class PermissionWidget {

    private static Observable<Boolean> requestRxPermissions(Activity activity, String... permissions) {
        // With no activity or no permissions, an empty observable is returned, so the callback is
        // never called.
        if (activity == null || permissions == null || permissions.length == 0) {
            return Observable.empty();
        }
        return new RxPermissions(activity).request(permissions);
    }

    public static void requestPermissions(Activity activity, final Callback callback, String... permissions) {
        Observable<Boolean> permissionsReq = requestRxPermissions(activity, permissions);
        permissionsReq.subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (callback != null) {
                    // A null emission is reported as denied. onError does nothing, so the callback
                    // is not called when the request fails.
                    callback.onPermission(aBoolean == null ? false : aBoolean);
                }
            }
        });
    }

    public static void requestPermission(Activity activity, String permission, final Callback callback) {
        requestPermissions(activity, callback, permission);
    }

    public interface Callback {
        void onPermission(boolean allow);
    }
}
