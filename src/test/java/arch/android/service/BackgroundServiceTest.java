/*
 * Drives a minimal BackgroundService under Robolectric. EchoService.cmd sends a command as a
 * started-service intent. deliver passes that intent to one shared ServiceController, then idles
 * the service's handler looper and the main looper. EchoExecutor either echoes the command data to
 * the caller's ServiceSubscriberHandler or calls commandStop. The tests check the reply path,
 * running with no caller, that a newer executor for a command destroys the older one, and that a
 * stop destroys every executor and stops the service.
 */
package arch.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    static final int CMD_ECHO = 1;
    static final int CMD_STOP = 2;

    /** A started service like WorkoutForegroundService: each command becomes an executor. */
    public static class EchoService extends BackgroundService {
        /**
         * Kept from createHandler so deliver can idle the looper that runs the commands.
         */
        Looper mLooper;
        final List<EchoExecutor> mExecutors = new ArrayList<>();

        static void cmd(Application app, int command, Bundle bundle, ServiceSubscriberHandler ui) {
            cmdStartBackgroundService(app, EchoService.class, command, bundle, false, ui);
        }

        @Override
        protected CommandHandler createHandler(Looper looper) {
            mLooper = looper;
            return new CommandHandler(this, looper) {
                @Override
                public void handleMessage(Message msg) {
                    // Each message builds a fresh executor from its command and data; the
                    // constructor also records it in mExecutors for the asserts.
                    EchoExecutor executor = new EchoExecutor((EchoService) mBackgroundService, getCommand(msg), getData(msg));
                    // Registered before execute, so a CMD_STOP executor is already held when
                    // commandStop destroys the executors.
                    addCommandExecutor(getCommand(msg), executor);
                    executor.execute();
                }
            };
        }

        @Override
        protected boolean isRunOnForeground() {
            return false;
        }

        @Override
        protected int getServiceNotificationId() {
            return 7;
        }

        @Override
        protected void init() {
        }

        @Override
        protected Notification createServiceNotification() {
            return null;
        }
    }

    /** Replies with the command's data, or stops the service as CancelPreStartExecutorImpl does. */
    static class EchoExecutor implements CommandExecutor {
        final EchoService mService;
        final int mCommand;
        final Bundle mData;
        boolean mExecuted;
        boolean mDestroyed;

        EchoExecutor(EchoService service, int command, Bundle data) {
            mService = service;
            mCommand = command;
            mData = data;
            // Kept in creation order, so the tests address executors by index: 0 and 1 for the two
            // echoes, 2 for the stop.
            service.mExecutors.add(this);
        }

        @Override
        public void execute() {
            mExecuted = true;
            if (mCommand == CMD_STOP) {
                mService.commandStop();
                return;
            }
            Message reply = Message.obtain();
            reply.what = mCommand;
            // Replies with what set to the command and with the request Bundle, which is null when
            // cmd got none.
            reply.setData(mData);
            mService.sendMessageToCaller(reply);
        }

        @Override
        public void destroy() {
            mDestroyed = true;
        }
    }

    static class Subscriber implements ServiceSubscriber {
        final List<Message> mMessages = new ArrayList<>();

        @Override
        public void onServiceMessage(Message msg) {
            // Copies the message because the looper recycles the one it dispatched once the
            // handler returns.
            mMessages.add(Message.obtain(msg));
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ServiceController<EchoService> mController;

    /** Delivers the intent the last cmdStartBackgroundService sent, and runs the command. */
    private EchoService deliver(int startId) {
        Intent intent = shadowOf(mApp).getNextStartedService();
        // The first delivery creates the service; later ones reuse the controller, so every
        // command reaches the same instance and its executor list.
        if (mController == null) {
            mController = Robolectric.buildService(EchoService.class, intent).create();
        } else {
            mController.withIntent(intent);
        }
        mController.startCommand(0, startId);
        EchoService service = mController.get();
        // Idling the service looper runs handleMessage; idling the main looper afterwards
        // dispatches any reply queued for the caller.
        shadowOf(service.mLooper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void commandRepliesThroughCallersMessenger() {
        Subscriber subscriber = new Subscriber();
        Bundle bundle = new Bundle();
        bundle.putString("key", "value");

        EchoService.cmd(mApp, CMD_ECHO, bundle, new ServiceSubscriberHandler(subscriber));
        deliver(1);

        assertEquals(1, subscriber.mMessages.size());
        assertEquals(CMD_ECHO, subscriber.mMessages.get(0).what);
        assertEquals("value", subscriber.mMessages.get(0).getData().getString("key"));
    }

    @Test
    public void commandWithoutCallerMessengerRunsWithoutReply() {
        EchoService.cmd(mApp, CMD_ECHO, null, null);
        EchoService service = deliver(1);

        assertTrue(service.mExecutors.get(0).mExecuted);
        // No stop was requested, so the command thread is still running.
        assertTrue(service.mLooper.getThread().isAlive());
    }

    @Test
    public void replacedExecutorsAndCommandStopDestroyExecutors() {
        EchoService.cmd(mApp, CMD_ECHO, null, null);
        EchoService service = deliver(1);
        EchoService.cmd(mApp, CMD_ECHO, null, null);
        deliver(2);
        // A second CMD_ECHO replaces the first executor, which is destroyed, while the service
        // keeps running.
        assertTrue(service.mExecutors.get(0).mDestroyed);
        assertFalse(service.mExecutors.get(1).mDestroyed);
        assertFalse(shadowOf(service).isStoppedBySelf());

        EchoService.cmd(mApp, CMD_STOP, null, null);
        deliver(3);
        assertTrue(service.mExecutors.get(1).mDestroyed);
        // commandStop destroys every held executor, including the stop executor itself, and the
        // service stops itself.
        assertTrue(service.mExecutors.get(2).mDestroyed);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
