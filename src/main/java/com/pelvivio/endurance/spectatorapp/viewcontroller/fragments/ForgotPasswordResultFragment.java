/*
 * Shows a confirmation that a password-reset email was sent, with the account from the hosting
 * sign-in activity placed in the message, and a button styled with the configured theme colors.
 * The button closes the whole activity when the back stack holds exactly the forgot-password entry
 * followed by this result entry. In every other case it pops the top back-stack entry.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.utils.StringUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.SignInActivity;
import com.pelvivio.passport.fragments.AbsPassportFragment;

/**
 * forgot password result
 */
public class ForgotPasswordResultFragment extends AbsPassportFragment {

    /**
     * No tag is supplied for this fragment.
     */
    @Override
    public String getFragmentTag() {
        return null;
    }

    /**
     * Always false: the view built here holds only a message and a button, so there is no form
     * input to check.
     */
    @Override
    protected boolean isFormValidate() {
        return false;
    }

    /**
     * Left empty because nothing in this view takes keyboard input.
     */
    @Override
    protected void closeKeyboard() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forgot_password_result, container, false);

        if (view != null) {
            TextView tips = (TextView) view.findViewById(R.id.forgot_result_desc);
            if (tips != null) {
                // getAccount gives a blank value when the host is not a SignInActivity, so the
                // message is still built without a crash.
                final String account = getAccount();
                final String tipsString = getString(R.string.signin_forgot_password_email_sent, account);
                final CharSequence sendsTips = StringUtils.bold(tipsString, account);
                tips.setText(sendsTips);
            }
            Button submit = (Button) view.findViewById(R.id.forgot_result_submit);
            if (submit != null) {
                final FragmentActivity activity = getActivity();
                // Both colors are read from Configuration through the host activity, so the button
                // follows the configured theme rather than fixed layout colors.
                submit.setTextColor(Configuration.getFontColor(activity));
                submit.setBackgroundColor(Configuration.getThemeColor(activity));
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeResult();
                    }
                });
            }
        }

        return view;
    }

    /**
     * If canFinish says this flow owns the whole back stack, the activity is finished. Otherwise
     * only the top entry is popped, returning to whatever screen lies below. A missing activity or
     * manager makes the click do nothing.
     */
    private void closeResult() {
        if (canFinish()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            final FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager.popBackStackImmediate();
            }
        }
    }

    /**
     * True only for exactly two entries, named after ForgotPasswordFragment first and this class
     * second. For example, a stack of [ForgotPasswordFragment, ForgotPasswordResultFragment]
     * finishes the activity. A third entry of any name, or a different order, returns false and
     * the caller pops instead.
     */
    private boolean canFinish() {
        final FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return false;
        }
        if (manager.getBackStackEntryCount() == 2) {
            FragmentManager.BackStackEntry entry1 = manager.getBackStackEntryAt(0);
            FragmentManager.BackStackEntry entry2 = manager.getBackStackEntryAt(1);
            if (ForgotPasswordFragment.class.getName().equals(entry1.getName())
                    && ForgotPasswordResultFragment.class.getName().equals(entry2.getName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads the account from the host only when it is a SignInActivity, and falls back to an empty
     * string when detached or hosted elsewhere.
     */
    private String getAccount() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof SignInActivity) {
            return ((SignInActivity) activity).getAccount();
        }
        return "";
    }
}
