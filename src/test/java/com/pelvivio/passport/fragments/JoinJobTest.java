/*
 * Drives ActiveJoinFragment inside a host activity from PassportTestSupport: it fills the sign-up
 * form, taps join, and checks what follows. A valid form first fetches the waivers from the
 * support server and opens WaiverActivity for a result. Only an accepted result leads to the
 * account being created, followed by a SignUp event and then a SignIn event on the host. An
 * invalid form reports its problems to the host's error list and neither starts an activity nor
 * creates an account. Each test gets a fresh support object whose server holds one waiver, and
 * that object is closed afterwards.
 */
package com.pelvivio.passport.fragments;

import static com.pelvivio.passport.PassportTestSupport.await;
import static com.pelvivio.passport.PassportTestSupport.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelvivio.passport.PassportTestSupport;
import com.pelvivio.passport.PassportTestSupport.HostActivity;
import com.pelvivio.passport.R;
import com.pelvivio.passport.activity.WaiverActivity;
import com.pelvivio.passport.data.Waiver;
import com.pelvivio.passport.event.PassportEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

/** Job 2: create an account through the library's join screen, waivers first. */
@RunWith(RobolectricTestRunner.class)
public class JoinJobTest {
    /**
     * Every join uses this address, so the tests look the account up on the server by it; before
     * the waivers are accepted it must not exist there.
     */
    private static final String NEW_EMAIL = "new.runner@example.com";

    private PassportTestSupport mSupport;

    @Before
    public void setUp() throws Exception {
        mSupport = new PassportTestSupport();
        // This is the waiver the accepted-waivers test expects first in the intent's waiver list.
        mSupport.server.addWaiver("Event waiver", "Run at your own risk.");
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not, so each test starts from a new support object.
        mSupport.close();
    }

    private static void fill(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    /**
     * Hosts a new fragment, fills all six fields and taps join; last name and email are fixed. The
     * returned host exposes the events and errors the fragment reported. The date of birth is
     * typed as month/day/year, for example 3/5/1990.
     */
    private static HostActivity join(String first, String pwd, String confirm, String dob) {
        ActiveJoinFragment fragment = ActiveJoinFragment.newInstance();
        HostActivity activity = host(fragment, ActiveJoinFragment.TAG);
        View view = fragment.getView();
        fill(view, R.id.firstname_edtxt, first);
        fill(view, R.id.lastname_editxt, "Runner");
        fill(view, R.id.email_editxt_signup, NEW_EMAIL);
        fill(view, R.id.pwd_editxt_signup, pwd);
        fill(view, R.id.confirm_pwd_editxt, confirm);
        fill(view, R.id.dob_editxt, dob);
        view.findViewById(R.id.signup_button).performClick();
        return activity;
    }

    @Test
    public void acceptedWaiversCreateTheAccountAndSignIn() {
        HostActivity activity = join("Nia", "Pass1234", "Pass1234", "3/5/1990");
        // The waiver fetch is asynchronous, so the test polls until the fragment has started an
        // activity for a result.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent waiverIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WaiverActivity.class.getName(), waiverIntent.getComponent().getClassName());
        ArrayList<Waiver> waivers = waiverIntent.getParcelableArrayListExtra("waiver_value");
        assertEquals("Event waiver", waivers.get(0).getTitle());
        // Account creation waits for the waiver result, so nothing exists on the server yet.
        assertNull(mSupport.server.getAccount(NEW_EMAIL));

        // Feeding RESULT_ACCEPTED back is what lets the fragment send the sign-up; the two events
        // then arrive in order, sign-up first.
        shadowOf(activity).receiveResult(waiverIntent, WaiverActivity.RESULT_ACCEPTED, null);
        await(() -> activity.events.size() >= 2);

        PassportEvent signUp = activity.events.get(0);
        assertTrue(signUp instanceof PassportEvent.SignUpEvent);
        assertFalse(signUp.hasError());
        PassportEvent signIn = activity.events.get(1);
        assertEquals(PassportEvent.Type.SignIn, signIn.getType());
        assertEquals(NEW_EMAIL, signIn.getSession().getMobileUser().getEmail());
        assertEquals("Nia", mSupport.server.getAccount(NEW_EMAIL).firstName());
    }

    @Test
    public void invalidFormShowsItsStringsAndSendsNothing() {
        // A birth year five years back makes the user under age. That adds the age string to the
        // blank first name and the password mismatch.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 5;
        HostActivity activity = join("", "Pass1234", "Other999", "1/1/" + year);

        // All three problems arrive together in the first error message, not one per tap.
        String message = activity.errors.get(0);
        assertTrue(message.contains("First name " + activity.getString(R.string.dialog_blank_txt)));
        assertTrue(message.contains(activity.getString(R.string.dialog_pwdnotmatch_txt)));
        assertTrue(message.contains(activity.getString(R.string.signup_overage_txt)));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertNull(mSupport.server.getAccount(NEW_EMAIL));
        assertTrue(activity.events.isEmpty());
    }

    @Test
    public void twelveYearOldWhoseBirthdayIsTomorrowCannotJoin() {
        // Thirteen years back plus one day is tomorrow's date thirteen years ago, so the user is
        // still twelve and the age check must count days, not just years. Calendar.MONTH is
        // zero-based, hence the plus one when the date is typed.
        Calendar dob = Calendar.getInstance();
        dob.add(Calendar.YEAR, -13);
        dob.add(Calendar.DAY_OF_YEAR, 1);
        HostActivity activity = join("Nia", "Pass1234", "Pass1234",
                (dob.get(Calendar.MONTH) + 1) + "/" + dob.get(Calendar.DAY_OF_MONTH) + "/" + dob.get(Calendar.YEAR));

        assertTrue(activity.errors.get(0).contains(activity.getString(R.string.signup_overage_txt)));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void failedWaiverFetchLetsTheUserTapJoinAgain() {
        // With the server stopped the waiver fetch fails, and the fragment reports that as an
        // error.
        mSupport.server.stop();
        HostActivity activity = join("Nia", "Pass1234", "Pass1234", "3/5/1990");
        await(() -> !activity.errors.isEmpty());

        View button = activity.findViewById(R.id.signup_button);
        // The join button must be enabled again after the failure, or the user could not retry.
        assertTrue(button.isEnabled());
    }
}
