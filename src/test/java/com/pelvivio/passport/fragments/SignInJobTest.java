/*
 * Robolectric tests that host the sign-in fragment in a test activity, type credentials into its
 * two fields and click its button, then wait for what the activity records. That can be published
 * events, shown error texts, a pending dialog action or a newly attached fragment. Each test gets
 * a fresh PassportTestSupport in setUp, which tearDown closes. Server conditions such as a forced
 * password reset or a waiver are set on the support's server before signIn is called, so the click
 * meets the prepared account state.
 */
package com.pelvivio.passport.fragments;

import static com.pelvivio.passport.PassportTestSupport.EMAIL;
import static com.pelvivio.passport.PassportTestSupport.PASSWORD;
import static com.pelvivio.passport.PassportTestSupport.await;
import static com.pelvivio.passport.PassportTestSupport.context;
import static com.pelvivio.passport.PassportTestSupport.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelvivio.passport.PassportTestSupport;
import com.pelvivio.passport.PassportTestSupport.HostActivity;
import com.pelvivio.passport.R;
import com.pelvivio.passport.data.PassportSession;
import com.pelvivio.passport.event.PassportEvent;
import com.pelvivio.passport.server.PassportError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: sign in with email and password through the library's sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {
    private PassportTestSupport mSupport;

    @Before
    public void setUp() throws Exception {
        // A new support per test keeps one test's server state out of the next.
        mSupport = new PassportTestSupport();
    }

    @After
    public void tearDown() {
        mSupport.close();
    }

    /**
     * Hosting comes first because getView() only has the layout once the fragment is attached. The
     * click starts sign-in without finishing it, so callers must await on the returned activity.
     */
    private static HostActivity signIn(String email, String password) {
        ActiveSignInFragment fragment = ActiveSignInFragment.newInstance();
        HostActivity activity = host(fragment, ActiveSignInFragment.TAG);
        ((EditText) fragment.getView().findViewById(R.id.signin_email_edtxt)).setText(email);
        ((EditText) fragment.getView().findViewById(R.id.signin_pwd_edtxt)).setText(password);
        fragment.getView().findViewById(R.id.signin_button).performClick();
        return activity;
    }

    @Test
    public void signInGivesSessionWithUserAndCachesIt() {
        HostActivity activity = signIn(EMAIL, PASSWORD);
        // Sign-in completes in later work, so the assertions wait until at least one event is
        // recorded and only the first is checked.
        await(() -> !activity.events.isEmpty());

        PassportEvent event = activity.events.get(0);
        assertTrue(event instanceof PassportEvent.SignInEvent);
        assertEquals(PassportEvent.Type.SignIn, event.getType());
        assertFalse(event.hasError());
        PassportSession session = event.getSession();
        assertEquals(EMAIL, session.getMobileUser().getEmail());
        assertEquals(EMAIL, session.getActiveUsername());
        assertFalse(session.isAuthExpired());
        assertFalse(session.isTokenExpired());
        // The refresh token must be known to the test server as active, not merely present in the
        // session.
        assertTrue(mSupport.server.isRefreshTokenActive(session.getRefreshToken()));

        // Reading the session back from the context's cache and comparing cookies shows that
        // sign-in stored it.
        PassportSession cached = PassportSession.getSessionFromCache(context());
        assertEquals(session.getCookies(), cached.getCookies());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndPublishesError() {
        HostActivity activity = signIn(EMAIL, "wrong");
        await(() -> !activity.events.isEmpty());

        PassportEvent event = activity.events.get(0);
        // The server's failure reaches the app twice: its code on the event, its message text
        // through the activity's error list.
        assertEquals("FAILURE", ((PassportError) event.getError()).getErrorCode());
        assertEquals("The email or password you entered is incorrect.", activity.errors.get(0));
        // A failed sign-in must leave no session cached.
        assertNull(PassportSession.getSessionFromCache(context()));
    }

    @Test
    public void unqualifiedPasswordOpensResetPasswordScreen() {
        // Set before signIn so the server answers this account's login with a reset demand.
        mSupport.server.requirePasswordReset(EMAIL);
        HostActivity activity = signIn(EMAIL, PASSWORD);
        // Success here is the reset fragment appearing; neither an event nor an error is
        // published.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(ActiveResetPwdFragment.TAG) != null);

        assertTrue(activity.events.isEmpty());
        assertTrue(activity.errors.isEmpty());
    }

    @Test
    public void expiredWaiverIsAgreedAgainAndSignsIn() {
        // With a waiver added, sign-in pauses for agreement and the activity records the dialog's
        // action instead of an event.
        mSupport.server.addWaiver("Event waiver", "Run at your own risk.");
        HostActivity activity = signIn(EMAIL, PASSWORD);
        await(() -> activity.action != null);
        assertTrue(activity.events.isEmpty());

        // Calling the recorded listener acts as the user agreeing, after which sign-in resumes and
        // publishes its event.
        activity.action.onClick(null, 0);
        await(() -> !activity.events.isEmpty());
        assertFalse(activity.events.get(0).hasError());
        assertNotNull(activity.events.get(0).getSession().getMobileUser());
    }
}
