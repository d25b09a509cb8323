/*
 * Robolectric tests of account creation, with each screen hop driven by hand. The sign-in screen
 * starts sign-up for a result, and its main fragment takes an email and hands over to an edit
 * form. The form fills a birthday through a date picker and starts the waiver screen for a result.
 * Each launch is read from the shadow's queue of activities started for a result, the next
 * activity is built from that intent, and results are fed back with receiveResult using the same
 * intent so the waiting screen can match them. The second test checks that a malformed email stops
 * the flow on the first screen.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelvivio.endurance.spectatorapp.EventServerRule;
import com.pelvivio.endurance.spectatorapp.PassportServerRule;
import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.AppSession;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.SignUpEditFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.SignUpMainFragment;
import com.pelvivio.passport.activity.WaiverActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: create an account from the sign-in screen, agree to the waiver, and be signed in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    private static final String EMAIL = "nia@example.com";

    @Rule
    public EventServerRule mEvents = new EventServerRule();
    @Rule
    public PassportServerRule mPassport = new PassportServerRule();

    /**
     * The id must name an EditText inside view, or the cast throws.
     */
    private static void fill(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    @Test
    public void aNewAccountIsJoinedWithThePickedBirthdayAndSignedIn() throws Exception {
        // The passport server gets a waiver to present, which leads the join to the waiver screen.
        mPassport.server.addWaiver("Event waiver", "Run at your own risk.");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.signin_sign_up).performClick();
        // The captured intent is kept, because the sign-in screen later receives the sign-up
        // result under it.
        ShadowActivity.IntentForResult toSignUp = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(SignUpActivity.class.getName(), toSignUp.intent.getComponent().getClassName());

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, toSignUp.intent).setup().get();
        // The email field lives in the fragment hosted in the sign_up_fragment container.
        fill(signUp.findViewById(R.id.sign_up_fragment), R.id.sign_up_main_email, EMAIL);
        signUp.findViewById(R.id.sign_up_main_join_now).performClick();
        // The main fragment is replaced by the edit form after the first join.
        EventServerRule.waitFor(() -> signUp.getSupportFragmentManager()
                .findFragmentById(R.id.sign_up_fragment) instanceof SignUpEditFragment);

        View form = signUp.getSupportFragmentManager().findFragmentById(R.id.sign_up_fragment).getView();
        // The email typed on the first screen carries over into the form.
        assertEquals(EMAIL, ((EditText) form.findViewById(R.id.sign_up_edit_email)).getText().toString());
        fill(form, R.id.sign_up_edit_first_name, "Nia");
        fill(form, R.id.sign_up_edit_last_name, "Runner");
        fill(form, R.id.sign_up_edit_password, "Pass1234");
        fill(form, R.id.sign_up_edit_confirm_password, "Pass1234");
        form.findViewById(R.id.sign_up_edit_date_of_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 picks March, which is why the server stores
        // 25/03/1990.
        picker.updateDate(1990, 2, 25);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The condition is true at once, so this call adds only whatever processing waitFor does
        // before its first check.
        EventServerRule.waitFor(() -> true);
        ((CheckBox) form.findViewById(R.id.sign_up_edit_accept_policy)).setChecked(true);
        form.findViewById(R.id.sign_up_edit_join_now).performClick();

        EventServerRule.waitFor(() -> shadowOf(signUp).peekNextStartedActivityForResult() != null);
        Intent waiver = shadowOf(signUp).getNextStartedActivityForResult().intent;
        assertEquals(WaiverActivity.class.getName(), waiver.getComponent().getClassName());
        // Stands in for the user accepting the waiver by delivering WaiverActivity.RESULT_ACCEPTED
        // to the pending request.
        shadowOf(signUp).receiveResult(waiver, WaiverActivity.RESULT_ACCEPTED, null);
        EventServerRule.waitFor(signUp::isFinishing);

        // The account stores the birthday day first, with the zero-based month 2 written as 03.
        assertEquals("25/03/1990", mPassport.server.getAccount(EMAIL).dob());
        Intent back = shadowOf(signUp).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // The sign-up screen returns the new email in its result under this key.
        assertEquals(EMAIL, back.getStringExtra("key_sign_up_email"));

        // The sign-up result goes back to the sign-in screen, which then signs in as the new
        // account and finishes.
        shadowOf(signIn).receiveResult(toSignUp.intent, Activity.RESULT_OK, back);
        EventServerRule.waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals(EMAIL, AppSession.appSession().getMobileUser().getEmail());
        assertTrue(AppSession.appSession().hasPassportLogin());
    }

    @Test
    public void aMalformedEmailIsRefusedOnTheFirstScreen() throws Exception {
        // Built without an intent, straight onto the first screen.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // No "@", so the check fails before anything reaches the server.
        fill(signUp.findViewById(R.id.sign_up_fragment), R.id.sign_up_main_email, "nia.example.com");
        signUp.findViewById(R.id.sign_up_main_join_now).performClick();
        // Again a wait whose condition holds at once, used only for what waitFor does before its
        // first check.
        EventServerRule.waitFor(() -> true);

        assertEquals("Email is not valid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The main fragment stays in place, so the flow never advanced.
        assertTrue(signUp.getSupportFragmentManager().findFragmentById(R.id.sign_up_fragment) instanceof SignUpMainFragment);
    }
}
