/*
 * Sets up each passport test. The constructor creates the sign-in server with one account, builds
 * a Volley queue and an ActivePassport for the QA environment with the same app id, secret and
 * redirect, then installs the server. close() stops the queue and the server and clears the
 * Facebook access token, so the next test starts without one. await polls a condition while idling
 * the main looper. host puts a fragment into a fresh HostActivity, which records the events and
 * error messages the screens report through the two listener interfaces.
 */
package com.pelvivio.passport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvivio.passport.event.PassportEvent;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.passport.PassportServer;

/**
 * Test harness: the stand-in sign-in server with the client pointed at it (as the app builds its
 * ActivePassport), and a host activity for the passport screens that records what they publish.
 */
public final class PassportTestSupport {
    /**
     * The client and the server are both built from this id, secret and redirect, so the three
     * must stay identical on both sides.
     */
    public static final String APP_ID = "spectator-app";
    public static final String APP_SECRET = "spectator-secret";
    public static final String REDIRECT = "https://spectator.example/passport";
    /**
     * The server's only account; tests sign in with these credentials.
     */
    public static final String EMAIL = "runner@example.com";
    public static final String PASSWORD = "Secret123";

    public final PassportServer server;
    public final ActivePassport passport;
    private final RequestQueue mQueue;

    public PassportTestSupport() throws Exception {
        server = new PassportServer(APP_ID, APP_SECRET, REDIRECT);
        server.addAccount(EMAIL, PASSWORD, "Rae", "Runner");
        // Each harness gets its own queue, which close() stops.
        mQueue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        passport = new ActivePassport(mQueue, ActivePassport.ENV.QA, APP_ID, APP_SECRET, REDIRECT, true);
        server.install();
    }

    public void close() {
        mQueue.stop();
        server.stop();
        // AccessToken is process-wide SDK state, so a token set by one test would otherwise carry
        // into the next.
        AccessToken.setCurrentAccessToken(null);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void await(BooleanSupplier condition) {
        // 10-second wall-clock limit; each pass runs the main looper's due tasks, then sleeps 10
        // ms so answers from other threads can land.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Shows the screen in a fresh host activity, as a caller hosts it. */
    public static HostActivity host(Fragment fragment, String tag) {
        // setup() takes the activity through create, start and resume, so the container exists
        // before the fragment is added.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // commitNow adds the fragment synchronously, and the idle afterwards runs any tasks it
        // posted.
        activity.getSupportFragmentManager().beginTransaction()
                .add(HostActivity.CONTAINER_ID, fragment, tag).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Implements both listener interfaces, so screens hosted here report to it; the loading
     * callbacks do nothing.
     */
    public static class HostActivity extends FragmentActivity
            implements ActivePassport.PassportEventListener, ActivePassport.PassportUiListener {
        /**
         * Fixed id for the container built in code, since the activity has no layout file.
         */
        public static final int CONTAINER_ID = 0x00ff0001;

        public final List<PassportEvent> events = new ArrayList<>();
        /**
         * Error dialogs are never shown; only their messages are kept, in order.
         */
        public final List<String> errors = new ArrayList<>();
        /**
         * Holds the last action handler passed in, so a test can trigger the dialog's action
         * itself.
         */
        public DialogInterface.OnClickListener action;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER_ID);
            setContentView(container);
        }

        @Override
        public void onPassportEvent(PassportEvent event) {
            events.add(event);
        }

        @Override
        public void showLoading(String message) {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showErrorDialog(Context context, String errorMessage) {
            errors.add(errorMessage);
        }

        @Override
        public void showErrorDialogWithAction(Context context, String title, String msg, String actionText,
                                              DialogInterface.OnClickListener actionHandler) {
            errors.add(msg);
            action = actionHandler;
        }
    }
}
