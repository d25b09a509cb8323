/*
 * Wraps RxPermissions to request Android runtime permissions and reports the combined result as
 * allow or deny callbacks. The single-string, list and array overloads each normalize their input
 * to an array and end in the Observable-returning variant. Null or empty input returns without
 * starting a request.
 */
package com.pelvivio.endurance.spectatorapp.model.event;

import android.app.Activity;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import rx.Observable;
import rx.Observer;

public class PermissionManager {
    /**
     * Returns an empty Observable for a missing activity or permission set, so subscribers just
     * complete and no callback fires.
     */
    public static Observable<Boolean> requestPermission(Activity activity, String... permissions) {
        return (activity == null || permissions == null || permissions.length == 0)
                ? Observable.<Boolean>empty()
                : new RxPermissions(activity)
                .request(permissions);
    }

    public static void requestPermission(Activity activity, String permission, PermissionCallback callback) {
        if (TextUtils.isEmpty(permission)) {
            return;
        }

        requestPermission(activity, new String[]{permission}, callback);
    }

    public static void requestPermission(Activity activity, List<String> permissionList, PermissionCallback callback) {
        if (permissionList == null || permissionList.isEmpty()) {
            return;
        }

        requestPermission(activity, permissionList.toArray(new String[permissionList.size()]), callback);
    }

    public static void requestPermission(Activity activity, String[] permissions, final PermissionCallback callback) {
        if (permissions == null || permissions.length == 0) {
            return;
        }

         // The subscription is not kept, and errors are swallowed without calling the callback.
         // RxPermissions' request emits true only when every requested permission was granted.
         requestPermission(activity, permissions).subscribe(new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (callback == null) {
                    return;
                }

                if (aBoolean) {
                    callback.onAllow();
                } else {
                    callback.onDeny();
                }
            }
        });
    }

    public interface PermissionCallback {
        void onAllow();

        void onDeny();
    }

    /**
     * Base class for callers that only react to a grant; a denial is ignored.
     */
    public static abstract class PermissionAllowCallback implements PermissionCallback {
        @Override
        public void onDeny() {
        }
    }
}
