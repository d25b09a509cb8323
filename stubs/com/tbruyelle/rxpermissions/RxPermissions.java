// Stand-in for com.tbruyelle.rxpermissions.RxPermissions (RxPermissions for RxJava 1, not served):
// answers from the permission state Android holds for the app (under Robolectric, what its shadow
// has granted). Permissions not yet granted are asked of the system as the library does, but the
// answer is the state at subscription, not the user's later reply to the dialog.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;

public class RxPermissions {

    private static final int REQUEST_CODE = 42;

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /**
     * Emits once, when subscribed: true when every permission is granted, else false.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                List<String> denied = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(mActivity, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        denied.add(permission);
                    }
                }
                if (!denied.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The reply goes to this activity's onRequestPermissionsResult; the library
                    // receives it in its own component.
                    mActivity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
                }
                return Observable.just(denied.isEmpty());
            }
        });
    }
}
