/*
 * Runs Facebook sign-in from the sign-in screen and Facebook sign-up from the join screen through
 * one helper. The helper hosts the screen and taps its Facebook button. It answers the login
 * activity the button started with a fixed successful result, then waits for the host to record a
 * passport event. The tests then check the event type and that it has no error. For sign-in they
 * also check the session built from the Facebook answer.
 */
package com.pelvivio.passport.fragments;

import static com.pelvivio.passport.PassportTestSupport.await;
import static com.pelvivio.passport.PassportTestSupport.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.pelvivio.passport.PassportTestSupport;
import com.pelvivio.passport.PassportTestSupport.HostActivity;
import com.pelvivio.passport.R;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.event.PassportEvent;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: Facebook sign-in from the sign-in screen and Facebook sign-up from the join screen. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInJobTest {
    /**
     * A fresh harness per test, so server state and the Facebook token don't carry over.
     */
    private PassportTestSupport mSupport;

    @Before
    public void setUp() throws Exception {
        mSupport = new PassportTestSupport();
    }

    @After
    public void tearDown() {
        mSupport.close();
    }

    /** Taps the screen's Facebook button and answers the Facebook login page as the user. */
    private static HostActivity loginWithFacebook(Fragment fragment, String tag, int buttonId) {
        HostActivity activity = host(fragment, tag);
        fragment.getView().findViewById(buttonId).performClick();
        // The button must have started an activity for result; this is the intent answered below.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The answer carries the access token and the profile fields under the login manager's
        // extra keys.
        Intent answer = new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-1")
                .putExtra(LoginManager.EXTRA_USER_ID, "4242")
                .putExtra(LoginManager.EXTRA_NAME, "Fay Book")
                .putExtra(LoginManager.EXTRA_FIRST_NAME, "Fay")
                .putExtra(LoginManager.EXTRA_LAST_NAME, "Book")
                .putExtra(LoginManager.EXTRA_EMAIL, "fay@example.com");
        // Delivers RESULT_OK for the started intent back to the host activity.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, answer);
        // The event is published only after the client and server exchange, so the helper polls
        // for it.
        await(() -> !activity.events.isEmpty());
        return activity;
    }

    @Test
    public void facebookSignInGivesSessionWithFacebookUser() {
        HostActivity activity = loginWithFacebook(ActiveSignInFragment.newInstance(), ActiveSignInFragment.TAG,
                R.id.signin_facebook_txtvw);

        PassportEvent event = activity.events.get(0);
        assertEquals(PassportEvent.Type.FbSignIn, event.getType());
        assertFalse(event.hasError());
        PassportSession session = event.getSession();
        assertEquals("4242", session.getFacebookUser().getId());
        // The active username is the email given in the Facebook answer.
        assertEquals("fay@example.com", session.getActiveUsername());
        assertFalse(session.isAuthExpired());
    }

    @Test
    public void facebookFromJoinScreenIsSignUp() {
        HostActivity activity = loginWithFacebook(ActiveJoinFragment.newInstance(), ActiveJoinFragment.TAG,
                R.id.facebook_signup_txtvw);

        // The same Facebook answer given from the join screen yields FbSignUp instead of FbSignIn.
        assertEquals(PassportEvent.Type.FbSignUp, activity.events.get(0).getType());
        assertFalse(activity.events.get(0).hasError());
    }
}
