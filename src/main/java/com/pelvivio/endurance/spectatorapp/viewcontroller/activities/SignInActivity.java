/*
 * Picks the first fragment once, on a fresh start, from the KeyOpenFragment extra, then reacts to
 * passport events through onPassportEvent: a successful forgot-password event swaps in the result
 * fragment on the back stack, and a successful sign-in finishes with RESULT_OK. Back presses are
 * checked against the back stack so a screen opened straight on the password fragment closes
 * instead of emptying. mAccount is only written and read through setAccount and getAccount;
 * nothing in this class sets it itself.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.event.AccountManager;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.ForgotPasswordFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.ForgotPasswordResultFragment;
import com.pelvivio.endurance.spectatorapp.viewcontroller.fragments.SignInFragment;
import com.pelvivio.passport.ActivePassport;
import com.pelvivio.passport.event.PassportEvent;

/**
 * Hosts the passport sign-in screen, or, with the KeyOpenFragment extra, the forgot-password
 * ("FragmentForgotPassword") or reset-password ("FragmentResetPassword") screen. A sign-in ends it
 * with RESULT_OK; a sent reset mail shows the result screen for the account kept here.
 */
public class SignInActivity extends BackActionBarActivity implements ActivePassport.PassportEventListener {
    /**
     * Extra values are matched with equals, so only these exact strings select a password screen;
     * a missing or other value opens sign-in.
     */
    private static final String KEY_OPEN_FRAGMENT = "KeyOpenFragment";
    private static final String FRAGMENT_FORGOT_PASSWORD = "FragmentForgotPassword";
    private static final String FRAGMENT_RESET_PASSWORD = "FragmentResetPassword";

    private String mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragments itself, so adding one again
        // here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        String open = getIntent().getStringExtra(KEY_OPEN_FRAGMENT);
        // Both values open the same fragment; only "FragmentResetPassword" passes true, e.g. that
        // extra gives the reset variant, "FragmentForgotPassword" gives false.
        if (FRAGMENT_FORGOT_PASSWORD.equals(open) || FRAGMENT_RESET_PASSWORD.equals(open)) {
            // On the back stack under its class name, as ForgotPasswordResultFragment expects.
            Fragment fragment = ForgotPasswordFragment.newInstance(
                    AccountManager.getCustomForgotPwdArguments(0), FRAGMENT_RESET_PASSWORD.equals(open));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sign_in_fragment, fragment, ForgotPasswordFragment.TAG)
                    .addToBackStack(ForgotPasswordFragment.class.getName())
                    .commit();
        } else {
            // Not put on the back stack, so back on the sign-in fragment leaves the count at 0 and
            // super.onBackPressed closes the activity.
            Fragment fragment = SignInFragment.newInstance(AccountManager.createUiBinding().bindWithSignIn());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sign_in_fragment, fragment, SignInFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_sign_in;
    }

    @Override
    public void onBackPressed() {
        // Opened on the password screen itself: popping it would leave an empty screen.
        FragmentManager manager = getSupportFragmentManager();
        // Opened with the forgot extra, the stack is [ForgotPasswordFragment] and back finishes;
        // after a sent mail it holds two entries, so back pops the result fragment and returns to
        // the password screen.
        if (manager.getBackStackEntryCount() == 1
                && ForgotPasswordFragment.class.getName().equals(manager.getBackStackEntryAt(0).getName())) {
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPassportEvent(PassportEvent event) {
        // A failed or missing event changes nothing, so the current fragment stays for another
        // try.
        if (event == null || event.hasError()) {
            return;
        }
        if (event instanceof PassportEvent.ForgotPasswordEvent) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sign_in_fragment, new ForgotPasswordResultFragment())
                    .addToBackStack(ForgotPasswordResultFragment.class.getName())
                    .commit();
        } else if (event instanceof PassportEvent.SignInEvent) {
            // Set before finish so the caller's onActivityResult sees RESULT_OK.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }
}
