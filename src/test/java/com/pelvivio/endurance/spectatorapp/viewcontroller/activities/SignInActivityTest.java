/*
 * Robolectric tests of the forgot-password and reset-password screens, each reached from the role
 * sign-in screen by taking the intent that screen starts. The setup mirrors RolesPlayActivityTest
 * and reuses its password and its signIn and page helpers. The open helper checks that the started
 * intent targets SignInActivity and then builds that activity from the intent.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.PassportServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.ConfigurationManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.ForgotPasswordResultFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: forgot and reset password, reached from the role sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private static final String EMAIL = "ana@example.com";

    @Rule
    public EventServerRule mEvents = new EventServerRule();
    @Rule
    public PassportServerRule mPassport = new PassportServerRule();

    @Before
    public void gpsEvent() {
        ConfigurationManager.downloadConfigById(2).toBlocking().last();
        mPassport.server.addAccount(EMAIL, RolesPlayActivityTest.PASSWORD, "Ana", "Silva");
    }

    private static SignInActivity open(Intent intent) {
        // An intent with no explicit component would make getComponent() null and throw here, so
        // this also confirms an explicit launch.
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so it receives exactly the extras the
        // role screen put on it.
        return Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
    }

    @Test
    public void forgotPasswordMailsTheAccountAndTheResultClosesTheScreen() throws Exception {
        RolesPlayActivity roles = Robolectric.buildActivity(RolesPlayActivity.class).setup().get();
        // The forgot link on page 1, the spectator page.
        RolesPlayActivityTest.page(roles, 1).getView().findViewById(R.id.signin_forgot).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue as it returns it.
        SignInActivity activity = open(shadowOf(roles).getNextStartedActivity());
        // Compared ignoring case, so the check holds however the action bar cases the title.
        assertTrue(activity.getString(R.string.signin_forgot_password).equalsIgnoreCase(activity.getActionTitle().toString()));

        ((EditText) activity.findViewById(R.id.forgot_email)).setText(EMAIL);
        activity.findViewById(R.id.forgot_submit).performClick();
        // Submitting swaps the form for the result fragment in the same container once the server
        // answers.
        EventServerRule.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.sign_in_fragment) instanceof ForgotPasswordResultFragment);

        // Exactly one reset mail, sent to this address.
        assertEquals(Collections.singletonList(EMAIL), mPassport.server.getResetMails());
        TextView desc = activity.findViewById(R.id.forgot_result_desc);
        // The expected text is the formatted string with the email filled in.
        assertEquals(activity.getString(R.string.signin_forgot_password_email_sent, EMAIL), desc.getText().toString());
        activity.findViewById(R.id.forgot_result_submit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPasswordThatMustBeResetOpensTheResetScreen() throws Exception {
        // Flags the account so that a sign-in with the correct password must go through a reset.
        mPassport.server.requirePasswordReset(EMAIL);
        RolesPlayActivity roles = RolesPlayActivityTest.signIn(0, EMAIL, RolesPlayActivityTest.PASSWORD);
        // peekNextStartedActivity leaves the intent queued, so open can still take it below.
        EventServerRule.waitFor(() -> shadowOf(roles).peekNextStartedActivity() != null);

        SignInActivity activity = open(shadowOf(roles).getNextStartedActivity());
        assertTrue(activity.getString(R.string.signin_reset_password).equalsIgnoreCase(activity.getActionTitle().toString()));
        View submit = activity.findViewById(R.id.forgot_submit);
        // isShown() is true only when the view and all its ancestors are visible and attached to a
        // window.
        assertTrue(submit.isShown());
    }
}
