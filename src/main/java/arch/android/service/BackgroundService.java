/*
 * Base for started services that run numbered commands off the main thread. A caller uses
 * cmdStartBackgroundService to pack a command number, a Bundle and an optional reply Messenger
 * into an Intent. onCreate builds a background HandlerThread and the subclass's CommandHandler,
 * and onStartCommand turns each Intent into one Message on that handler. Results go back through
 * sendMessageToCaller, and commandStop destroys the executors and stops the service.
 */
package arch.android.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import arch.component.logger.MobileLog;

public abstract class BackgroundService extends Service 
{
    protected static final String EXTRA_COMMAND = "extra.command";
    protected static final String EXTRA_BUNDLE = "extra.bundle";
    protected static final String EXTRA_UI_MESSENGER = "extra.messenger";
    /**
     * Static, so one flag is shared by every subclass; onCreate sets it, onDestroy clears it, and
     * hasStarted reads it.
     */
    private static boolean mServiceStarted = false;

    /**
     * Reply channel from the most recent Intent that carried one; a later Intent without it keeps
     * the earlier value.
     */
    protected Messenger         mMessenger = null;
    private CommandHandler      mCommandHandler;
    private HandlerThread       mHandlerThread;

    protected abstract CommandHandler createHandler(Looper looper);
    protected abstract boolean isRunOnForeground();
    protected abstract int getServiceNotificationId();
    protected abstract void init();
    protected abstract Notification createServiceNotification();

    /**
     * The reply Messenger wraps resultHandler, so replies are handled on the thread of that
     * handler's Looper.
     */
    protected static void cmdStartBackgroundService(Context context, Class cls, final int command, final Bundle bundle, boolean runOnForeground, ServiceSubscriberHandler resultHandler)
    {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_COMMAND, command);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        if (resultHandler != null) {
            intent.putExtra(EXTRA_UI_MESSENGER, new Messenger(resultHandler));
        }

        // startForegroundService is used only on API 26 and newer, and onCreate calls
        // startForeground only when isRunOnForeground returns true.
        if (runOnForeground && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate()
    {
        mServiceStarted = true;
        // init runs before the thread and handler exist, so mCommandHandler is still null while it
        // runs.
        this.init();
        // For example, notification id 7 gives the thread name FS-7.
        String threadName = "FS-" + getServiceNotificationId();
        HandlerThread handlerThread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mHandlerThread = handlerThread;

        // Handler with handler thread's looper
        mCommandHandler = createHandler(handlerThread.getLooper());

        if (isRunOnForeground()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                int foregroundServiceType = this.createForegroundServiceType();
                // The three-argument startForeground runs only when a subclass overrides
                // createForegroundServiceType with a value other than -1 and the device is on API
                // 29 or newer; otherwise the two-argument form runs.
                if (foregroundServiceType != -1 && Build.VERSION.SDK_INT >= 29) {
                    startForeground(getServiceNotificationId(), createServiceNotification(), foregroundServiceType);
                }
                else {
                    startForeground(getServiceNotificationId(), createServiceNotification());
                }
            }
        }

        MobileLog.d(BackgroundService.class, "Service created.");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        mServiceStarted = false;
        if (mHandlerThread != null) {
            // quit ends the looper, so messages still queued for the command handler are dropped.
            mHandlerThread.quit();
        }
        MobileLog.d(BackgroundService.class, "onDestroy()");
    }

    public static boolean hasStarted()
    {
        return mServiceStarted;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // An Intent with no extras carries no command, so it is ignored.
        if (intent.getExtras() == null) {
            return START_NOT_STICKY;
        }

        if (intent.hasExtra(EXTRA_UI_MESSENGER)) {
            mMessenger = (Messenger)intent.getExtras().get(EXTRA_UI_MESSENGER);
        }

        // Integer.MIN_VALUE marks a missing command, so a command with that value is never
        // dispatched.
        int command = Integer.MIN_VALUE;
        if (intent.hasExtra(EXTRA_COMMAND)) {
            command = intent.getIntExtra(EXTRA_COMMAND, Integer.MIN_VALUE);
        }

        MobileLog.d(BackgroundService.class, "received a command " + command);

        if (command != Integer.MIN_VALUE && mCommandHandler != null) {
            Message message = mCommandHandler.obtainMessage();
            // CommandHandler.getStartId and getCommand read these two fields back.
            message.arg1 = startId;     //TODO NOTICE arg1 is startId
            message.arg2 = command;     //TODO NOTICE arg2 is command
            Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
            message.setData(bundle);
            mCommandHandler.sendMessage(message);
        }
        else {
            MobileLog.d(BackgroundService.class, "no command should execute with " + command);
        }

        return START_NOT_STICKY;
    }

    /**
     * Destroys every registered executor and then calls stopSelf, which leads to onDestroy
     * quitting the handler thread.
     */
    public void commandStop() {
        if (isRunOnForeground()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                stopForeground(true);
        }

        mCommandHandler.destroyExecutors();
        stopSelf();
    }

    /**
     * Sends to the latest caller that passed a resultHandler; with none, mMessenger is null and
     * the message is dropped.
     */
    protected void sendMessageToCaller(Message message) {
        if (message != null && mMessenger != null) {
            try {
                mMessenger.send(message);
            }
            catch (RemoteException e) {
                MobileLog.e(BackgroundService.class, "RemoteException", e);
            }
        }
    }

    /**
     * The default -1 means no type, so onCreate uses the two-argument startForeground.
     */
    protected int createForegroundServiceType() {
        return -1;
    }
}
