/*
 * Binds the device through DeviceManager each time the service is started, acting as the observer
 * of that call and reporting the outcome as a DeviceBindEvent on RxBus. As a passport listener, it
 * re-sends a logout that has no error as a new LogoutEvent on RxBus.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.event.PassportEvent;

import rx.Observer;

public class DeviceBindService extends Service implements Observer<Void>, ActivePassport.PassportEventListener {
    public static final String TAG = DeviceBindService.class.getSimpleName();

    public DeviceBindService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, TAG + " onStartCommand");
        // Each start subscribes again, so repeated starts run several binds that all report to
        // this same instance.
        DeviceManager.bindDevice(getApplicationContext())
                .subscribe(this);
        // START_STICKY lets the system recreate the service after it is killed and call this
        // again, possibly with a null intent, which is not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCompleted() {
        Log.d(TAG, "bind device complete");
    }

    @Override
    public void onError(Throwable e) {
        Log.d(TAG, "bind device error: ", e);
        // Failure events carry the localized signin_bind_error message, while success events carry
        // none.
        RxBus.send(new DeviceBindEvent(false, this.getString(R.string.signin_bind_error)));
    }

    @Override
    public void onNext(Void aVoid) {
        RxBus.send(new DeviceBindEvent(true));
    }

    @Override
    public void onPassportEvent(PassportEvent event) {
        // Forwards only a LogoutEvent without error; null events, other event types and failed
        // logouts are ignored.
        if (event != null &&
                event instanceof PassportEvent.LogoutEvent &&
                event.getError() == null) {

            RxBus.send(PassportEvent.LogoutEvent(null));
        }
    }

    /**
     * Result of one bind attempt; getMessage is null for successful binds.
     */
    public static class DeviceBindEvent {
        private String mMessage;
        private boolean mIsBindSuccess;

        public DeviceBindEvent(boolean status) {
            mIsBindSuccess = status;
        }

        public DeviceBindEvent(boolean status, String message) {
            this(status);
            mMessage = message;
        }

        public boolean isBindSuccess() {
            return mIsBindSuccess;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
