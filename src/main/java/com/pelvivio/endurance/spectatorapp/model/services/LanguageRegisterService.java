/*
 * Started service that runs DeviceManager.register with the application context and observes the
 * result itself. Each emitted value sets LanguageManager's registered flag to true, and an error
 * sets it to false. The start mode comes from super, and binding is not offered.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.model.event.LanguageManager;

import rx.Observer;

public class LanguageRegisterService extends Service implements Observer<Void> {
    private static final String TAG = LanguageRegisterService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DeviceManager.register(getApplicationContext()).subscribe(this);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCompleted() {
        Log.d(TAG, "register language onCompleted");
    }

    @Override
    public void onError(Throwable e) {
        Log.d(TAG, "register language error: ", e);
        // Resetting the flag keeps a failed attempt from being recorded as a completed
        // registration.
        LanguageManager.setLanguageRegistered(false);
    }

    @Override
    public void onNext(Void aVoid) {
        LanguageManager.setLanguageRegistered(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
