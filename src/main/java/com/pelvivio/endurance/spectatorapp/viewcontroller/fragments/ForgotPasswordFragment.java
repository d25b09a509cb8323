/*
 * Adapts the passport forgot-password screen to the app. It tints the email icon to the hint
 * colour, themes the submit button, and sets the activity title to reset or forgot from an
 * argument flag. It shows an up arrow on each resume and stores the entered email on
 * SignInActivity before the base request runs. Errors appear in a plain dialog with a single OK
 * button. newInstance adds the reset flag to whatever argument Bundle the caller gives.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.Configuration;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.SignInActivity;
import com.pelvivio.endurance.spectatorapp.viewcontroller.activities.common.RxBaseEventActivity;
import com.pelvivio.passport.fragments.AbsForgotPwdFragment;
import com.pelvivio.passport.fragments.ActiveForgotPwdFragment;

public class ForgotPasswordFragment extends ActiveForgotPwdFragment {

    /**
     * Argument key, used exactly as written by both newInstance and onCreateView.
     */
    private static final String EXTRA_IS_RESET        = "isRest";

    public static ForgotPasswordFragment newInstance(AbsForgotPwdFragment.Arguments arguments, boolean isReset) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        // With null arguments the Bundle carries only the reset flag.
        Bundle args = arguments != null
                    ? arguments.get()
                    : new Bundle();
        args.putBoolean(EXTRA_IS_RESET, isReset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // If super returns no view, nothing is styled.
        if (v != null) {
            EditText email = (EditText) v.findViewById(R.id.forgot_email);
            if (email != null) {
                // The icon takes the hint colour so that it matches the placeholder text.
                int color = email.getCurrentHintTextColor();
                email.setCompoundDrawables(IconUtils.buildMenuIcon(getActivity(), ActivityCloudIcons.ac_icon_signin_email, color), null, null, null);
            }

            Button button = (Button) v.findViewById(R.id.forgot_submit);
            if (button != null) {
                FragmentActivity activity = getActivity();
                button.setTextColor(Configuration.getFontColor(activity));
                button.setBackgroundColor(Configuration.getThemeColor(activity));

                Bundle arguments = getArguments();
                // Missing arguments or a missing flag count as not reset, which gives the
                // forgot-password title.
                boolean isReset = arguments != null && arguments.getBoolean(EXTRA_IS_RESET, false);

                // The title is only set for RxBaseEventActivity hosts, and only when the submit
                // button was found, since the check sits inside that branch.
                if (activity instanceof RxBaseEventActivity) {
                    int title = isReset ? R.string.signin_reset_password : R.string.signin_forgot_password;
                    ((RxBaseEventActivity) activity).setColorTitle(title);
                }
            }
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied on each resume so the up arrow stays shown after the host's action bar
        // changes.
        showBackAction();
    }

    private void showBackAction() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // AppCompat hosts use the support action bar; other hosts use the framework one.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void actionForgotPassword() {
        // The email is stored first, so SignInActivity holds the account before the base class
        // sends the request.
        saveAccount();
        super.actionForgotPassword();
    }

    private void saveAccount() {
        FragmentActivity activity = getActivity();
        // Hosts other than SignInActivity do not receive the email.
        if (activity != null && activity instanceof SignInActivity) {
            // mEmailEditText comes from the base class and must exist, which means the view has
            // been created.
            String email  = mEmailEditText.getText().toString();
            ((SignInActivity) activity).setAccount(email);
        }
    }

    @Override
    protected void showErrorDialog(Context context, String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(error);
        builder.setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
