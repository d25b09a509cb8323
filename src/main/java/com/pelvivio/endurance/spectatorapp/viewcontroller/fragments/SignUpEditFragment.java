/*
 * Wires the email sign-up view's presenter to the inherited join, terms-of-use and privacy-policy
 * actions. The SignUpInfo handed to signUpWithAccount is not read here.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.model.account.SignUpContract;
import com.pelvivio.endurance.spectatorapp.model.account.SignUpEditPresenter;
import com.pelvivio.endurance.spectatorapp.model.account.SignUpInfo;
import com.pelvivio.passport.data.PassportSession;

/**
 * Sign up with an email account; the credentials are returned to the calling activity for auto sign-in.
 */

public class SignUpEditFragment extends SignUpFragment {
    public SignUpEditFragment() {
        super(R.layout.fragment_sign_up_edit);
    }

    @Override
    protected void initUI(View v) {
        // Only a root view that implements SignUpContract.EditView gets a presenter; any other
        // layout is left without one.
        if (v == null || !(v instanceof SignUpContract.EditView)) {
            return;
        }

        SignUpContract.EditView editView = (SignUpContract.EditView) v;
        editView.setPresenter(new SignUpEditPresenter() {

            @Override
            public void signUpWithAccount(SignUpInfo info) {
                actionJoinNow();
            }

            @Override
            public void visitTerms() {
                actionOpenTermsOfUse();
            }

            @Override
            public void visitPolicy() {
                actionOpenPrivacyPolicy();
            }
        });
    }

    @Override
    protected void actionAutoSignIn(String email, String password) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The extras are written onto the activity's own launch intent, which is then returned as
        // the result. SignInFragment.autoLogin reads these two keys when the result is RESULT_OK.
        Intent data = activity.getIntent();
        data.putExtra("key_sign_up_email", email);
        data.putExtra("key_sign_up_password", password);

        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onSignedUp(PassportSession session) {
        super.onSignedUp(session);
    }
}
