/*
 * Each test fills the email field of a forgot-password or reset-password screen, taps its reset
 * button and waits for the host to record an event. A known email must publish a
 * ForgotPasswordEvent without error, and the server must record a reset mail to that email. An
 * unknown email must publish an error event and pass the server's message to the host's error
 * dialog. No mail may be sent in that case.
 */
package com.pelvivio.passport.fragments;

import static com.pelvivio.passport.PassportTestSupport.EMAIL;
import static com.pelvivio.passport.PassportTestSupport.await;
import static com.pelvivio.passport.PassportTestSupport.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelvivio.passport.PassportTestSupport;
import com.pelvivio.passport.PassportTestSupport.HostActivity;
import com.pelvivio.passport.R;
import com.pelvivio.passport.event.PassportEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: forgot password and reset password screens ask the service for the reset mail. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {
    /**
     * A new harness per test, so the server's reset-mail list starts empty.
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

    /**
     * Hosts the screen, enters the email and taps reset; the request completes after this returns,
     * so callers await the event.
     */
    private static HostActivity submit(ActiveForgotPwdFragment fragment, String tag, String email) {
        HostActivity activity = host(fragment, tag);
        ((EditText) fragment.getView().findViewById(R.id.fgetpwd_email_edtxt)).setText(email);
        fragment.getView().findViewById(R.id.resetPwd_button).performClick();
        return activity;
    }

    @Test
    public void forgotPasswordMailsTheResetAndPublishesEvent() {
        HostActivity activity = submit(ActiveForgotPwdFragment.newInstance(null), ActiveForgotPwdFragment.TAG, EMAIL);
        await(() -> !activity.events.isEmpty());

        PassportEvent event = activity.events.get(0);
        assertTrue(event instanceof PassportEvent.ForgotPasswordEvent);
        assertFalse(event.hasError());
        // The first reset mail the server recorded is addressed to the account's email.
        assertEquals(EMAIL, mSupport.server.getResetMails().get(0));
    }

    @Test
    public void resetPasswordForUnknownEmailShowsServerMessage() {
        HostActivity activity = submit(ActiveResetPwdFragment.newInstance(null), ActiveResetPwdFragment.TAG,
                "nobody@example.com");
        await(() -> !activity.events.isEmpty());

        assertTrue(activity.events.get(0).hasError());
        assertEquals("No account uses this email.", activity.errors.get(0));
        assertTrue(mSupport.server.getResetMails().isEmpty());
    }
}
