/*
 * Each start runs DeviceManager.unbindDevice and hands its result to a LogSubscriber tagged
 * UnbindDevice; no event is sent and no retry is made.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.utils.LogSubscriber;

public class DeviceUnbindService extends Service {
    public static final String TAG = DeviceUnbindService.class.getSimpleName();

    public DeviceUnbindService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, TAG + " onStartCommand");
        DeviceManager.unbindDevice(getApplicationContext())
                .subscribe(new LogSubscriber("UnbindDevice"));
        // START_STICKY lets the system restart the service after it is killed, which runs the
        // unbind again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

}
