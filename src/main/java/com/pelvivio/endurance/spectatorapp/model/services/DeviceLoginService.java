/*
 * Logs the device in or out through DeviceManager as a started service; startDeviceLogin and
 * startDeviceLogout put the command in an intent extra. onStartCommand stores it in currentCmd,
 * and execute subscribes the matching call to one shared RetryObserver. On error the observer runs
 * execute again while canRetry allows it. Once canRetry refuses, it resets the retry state and
 * posts a failed DeviceLoginEvent; on success it posts the returned number.
 */
package com.pelvivio.endurance.spectatorapp.model.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelvivio.endurance.spectatorapp.model.event.DeviceManager;
import com.pelvivio.endurance.spectatorapp.utils.rx.RxBus;
import com.pelvivio.endurance.spectatorapp.viewcontroller.rx.RetryObserver;

public class DeviceLoginService extends Service {
    private static final String TAG = DeviceLoginService.class.getSimpleName();
    private static final String CMD = "cmd_device";
    private static final int CMD_LOGIN = 1;
    private static final int CMD_LOGOUT = 2;

    /**
     * Last command received; execute reads it on every retry, so a retry runs whichever command is
     * stored at that moment.
     */
    private int currentCmd;

    /**
     * One instance serves every command, so any retry state RetryObserver keeps is shared by login
     * and logout.
     */
    private RetryObserver<Integer> retryObserver = new RetryObserver<Integer>() {
        @Override
        public void onError(Throwable e) {

            if (canRetry(e)) {
                Log.e(TAG, "DeviceLoginServiceError, retry", e);
                execute();
                commitRetry();
            } else {
                Log.d(TAG, "DeviceLoginServiceError, don't retry");
                resetRetry();
                // Failure events report the number 0.
                RxBus.send(new DeviceLoginEvent(false, 0));
            }
        }

        @Override
        public void onNext(Integer number) {
            Log.d(TAG, "DeviceLoginService finished.");
            // Passes the number emitted by the DeviceManager call through unchanged.
            RxBus.send(new DeviceLoginEvent(true, number));
        }

        @Override
        public void onCompleted() {
        }
    };

    public DeviceLoginService() {
    }

    public static void startDeviceLogin(Context context) {
        Intent intent = new Intent(context, DeviceLoginService.class);
        intent.putExtra(CMD, CMD_LOGIN);
        context.startService(intent);
    }

    public static void startDeviceLogout(Context context) {
        Intent intent = new Intent(context, DeviceLoginService.class);
        intent.putExtra(CMD, CMD_LOGOUT);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as after a sticky restart, runs nothing and keeps the previous
        // currentCmd.
        if (intent != null) {
            // A missing extra yields -1, which execute logs as an unknown command.
            currentCmd = intent.getIntExtra(CMD, -1);
            execute();
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void execute() {
        if (CMD_LOGIN == currentCmd) {
            DeviceManager.loginDevice(getApplicationContext())
                    .subscribe(retryObserver);
        } else if (CMD_LOGOUT == currentCmd) {
            DeviceManager.logoutDevice(getApplicationContext())
                    .subscribe(retryObserver);
        } else {
            Log.e(TAG, "Unknown device login service command.");
        }
    }

    /**
     * Result of a login or logout; isBindSuccess reports whether that command succeeded.
     */
    public static class DeviceLoginEvent {
        private String mMessage;
        private boolean mIsBindSuccess;
        private Integer mNumber;

        public DeviceLoginEvent(boolean status, Integer number) {
            mIsBindSuccess = status;
            mNumber = number;
        }

        /**
         * Sets the number to 0 and attaches a message; events from the other constructor have a
         * null message.
         */
        public DeviceLoginEvent(boolean status, String message) {
            this(status, 0);
            mMessage = message;
        }

        public boolean isBindSuccess() {
            return mIsBindSuccess;
        }

        public String getMessage() {
            return mMessage;
        }

        public Integer getNumber() {
            return mNumber;
        }
    }
}
